#!/usr/bin/env python3
"""Forum server stand-in: the remote forum web service the app's ForumStore talks to is not here, so this small
server answers it on loopback, computing every answer from its data file (--data) and its live sessions.
Run: python3 stubs/forum_server.py --port 8080 --data stubs/forum_data.json (port 0 picks a free one); it prints
the port it listens on."""
import argparse, json, secrets, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

sessions = {}  # access token -> {"secret": ..., "member": member id}
guests_seen = {}  # client address -> time of its last request without a session


class Forum(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def session_token(self):
        token = self.headers.get('X-Access-Token')
        if token in sessions and sessions[token]['secret'] == self.headers.get('X-Access-Secret'):
            return token
        guests_seen[self.client_address[0]] = time.time()
        return None

    def do_GET(self):
        flags = forum['forum']
        token = self.session_token()
        if self.path == '/info':
            self.answer(200, {k: flags[k] for k in ('peopleAccess', 'signUpEnabled', 'guestSearch')})
        elif self.path == '/statistics':
            if token is None and flags['guestStatistics'] != '1':
                return self.answer(403, {'message': 'Sign in to see the statistics'})
            posts = [p for t in forum['threads'] for p in t['posts']]
            stats = {'threads': len(forum['threads']), 'posts': len(posts), 'members': len(forum['members']),
                     'activeMembers': len({p['author'] for p in posts}),
                     'online': len({s['member'] for s in sessions.values()})}
            if flags['showGuests'] == '1':
                stats['guests'] = len([t for t in guests_seen.values() if t > time.time() - 300])
            self.answer(200, stats)
        else:
            self.answer(404, {'message': 'Not found'})

    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}')
        if self.path == '/signin':
            member = next((m for m in forum['members'] if m['name'] == body.get('username')
                           and m['password'] == body.get('password')), None)
            if member is None:
                return self.answer(401, {'message': 'Wrong username or password'})
            token, secret = secrets.token_hex(16), secrets.token_hex(16)
            sessions[token] = {'secret': secret, 'member': member['id']}
            user = {k: member[k] for k in ('id', 'name', 'avatarUrl', 'canMessage', 'canConverse', 'restricted')}
            self.answer(200, {'accessToken': token, 'accessSecret': secret, 'user': user})
        elif self.path == '/signout':
            token = self.session_token()
            self.answer(200, {'ended': sessions.pop(token, None) is not None})
        else:
            self.answer(404, {'message': 'Not found'})

    def log_message(self, *args):
        pass


if __name__ == '__main__':
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, default=8080)
    parser.add_argument('--data', default='stubs/forum_data.json')
    options = parser.parse_args()
    forum = json.load(open(options.data))
    server = ThreadingHTTPServer(('127.0.0.1', options.port), Forum)
    print(server.server_address[1], flush=True)
    server.serve_forever()
