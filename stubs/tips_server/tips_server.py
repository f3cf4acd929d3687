#!/usr/bin/env python3
"""Stand-in for the app's tips server, which can't be had here.

Serves the tip list from the JSON data file it is given (a list of tips, or a whole answer), the tips' icon images from a folder, and
takes the push token uploads, keeping what it got (GET on the same path lists them). The tip
list and the upload need the token header that the app computes from its other headers and the
secret.

    python3 stubs/tips_server/tips_server.py [--port 8765] [--tips FILE] [--icons DIR] [--secret S]
"""
import argparse
import hashlib
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
API = '/waterapp/api/v1/'
ICONS = '/waterapp/tipcontent/resources/images/logo/'


class Handler(BaseHTTPRequestHandler):
    keys = []

    def answer(self, status, body, kind='application/json'):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def signed(self):
        h = self.headers
        text = (h.get('clientId', '') + h.get('deviceKey', '') + h.get('timestamp', '') + self.server.secret
                + API.rstrip('/'))
        return h.get('token') == hashlib.sha256(text.encode()).hexdigest()

    def do_GET(self):
        if self.path.startswith(ICONS):
            icon = os.path.join(self.server.icons, os.path.basename(self.path))
            if not os.path.isfile(icon):
                return self.answer(404, b'')
            with open(icon, 'rb') as f:
                return self.answer(200, f.read(), 'image/png')
        if self.path == API + 'keys':
            return self.answer(200, json.dumps(self.keys).encode())
        if not self.signed():
            return self.answer(401, b'{"status":"UNAUTHORIZED"}')
        if self.path == API + 'tips':
            with open(self.server.tips, encoding='utf-8') as f:
                tips = json.load(f)
            # A data file holding a whole answer (an object with its own status) is served as it is.
            answer = tips if isinstance(tips, dict) else {'status': 'SUCCESS', 'data': tips}
            return self.answer(200, json.dumps(answer).encode())
        self.answer(404, b'')

    def do_POST(self):
        if self.path != API + 'keys':
            return self.answer(404, b'')
        if not self.signed():
            return self.answer(401, b'{"status":"UNAUTHORIZED"}')
        form = parse_qs(self.rfile.read(int(self.headers.get('Content-Length', 0))).decode())
        self.keys.append(form.get('token', [''])[0])
        self.answer(200, b'{"status":"SUCCESS"}')


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--port', type=int, default=8765)
    parser.add_argument('--tips', default=os.path.join(HERE, 'tips.json'))
    parser.add_argument('--icons', default=os.path.join(HERE, 'icons'))
    parser.add_argument('--secret', default='YOUR_SECRET_KEY')
    args = parser.parse_args()
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    server.tips, server.icons, server.secret = args.tips, args.icons, args.secret
    print('tips server on http://127.0.0.1:%d/' % args.port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
