/*
 * Wraps a framework AsyncTask so subclasses implement plain no-argument callbacks, and records
 * progress in status. status is RUNNING from execute until onPostExecute has run on the main
 * thread, and FINISHED after that.
 */
package com.wellaren.task;

import android.os.AsyncTask;

/** Runs doInBackground() off the main thread, onPreExecute() and onPostExecute(result) on it. */
public abstract class BaseAsyncTask {
	public enum TaskStatus {
		PENDING, RUNNING, FINISHED
	}

	/**
	 * Written on the main thread; volatile makes each write visible to any thread that reads it.
	 */
	public volatile TaskStatus status = TaskStatus.PENDING;

	protected abstract Object doInBackground();

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}

	public final void execute() {
		// Set before the framework task starts, so status already reads RUNNING by the time
		// onPreExecute runs.
		status = TaskStatus.RUNNING;
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				BaseAsyncTask.this.onPreExecute();
			}

			@Override
			protected Object doInBackground(Void... params) {
				return BaseAsyncTask.this.doInBackground();
			}

			@Override
			protected void onPostExecute(Object result) {
				BaseAsyncTask.this.onPostExecute(result);
				// Set only after the subclass callback returns, so code inside onPostExecute still
				// sees RUNNING.
				status = TaskStatus.FINISHED;
			}
		}.execute();
	}
}
