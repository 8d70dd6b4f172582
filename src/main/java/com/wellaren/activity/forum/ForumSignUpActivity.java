package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A screen of the larger program, opened from the account screen; not part of this one. */
public final class ForumSignUpActivity extends AppCompatActivity {
}
