#!/usr/bin/env python3
"""Stand-in for the home Frigate NVR server and its access-code gate, for running the app here.

It serves, on 127.0.0.1, the endpoints that the app calls (data/Urls.kt) from the cameras, events and
recordings in data.json, whose times are seconds before the stub started, and the placeholder
pictures and video in media/. Every request needs the X-Helen-Code header when a code is set.

    python3 stubs/frigate_stub.py --port 5000 --code 1234
"""
import argparse
import json
import re
import time
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit
from zoneinfo import ZoneInfo

HERE = Path(__file__).resolve().parent
SEGMENT = 10  # seconds in each placeholder video segment (media/<cam>.ts)


class Stub:
    def __init__(self, data, code):
        self.code = code
        self.started = int(time.time())
        self.config = {k: data[k] for k in ("cams", "youtubeUrl", "brandName")}
        self.cams = {c["id"] for c in data["cams"]}
        self.events = [self._event(e) for e in data["events"]]
        self.recordings = {cam: [(self.started - a, self.started - b) for a, b in spans]
                           for cam, spans in data["recordings"].items()}

    def _event(self, e):
        return {"id": e["id"], "camera": e["camera"], "label": e["label"], "sub_label": e["sub_label"],
                "start_time": self.started - e["start"],
                "end_time": None if e["end"] is None else self.started - e["end"],
                "has_clip": e["has_clip"], "has_snapshot": e["has_snapshot"]}

    def find_events(self, q):
        cams = set(filter(None, q.get("cameras", [""])[0].split(",")))
        labels = set(filter(None, q.get("labels", [""])[0].split(",")))
        found = [e for e in self.events
                 if e["camera"] in cams and (not labels or e["label"] in labels)
                 and (q.get("has_clip", ["0"])[0] != "1" or e["has_clip"])]
        found.sort(key=lambda e: e["start_time"], reverse=True)
        return found[:int(q.get("limit", ["100"])[0])]

    def summary(self, cam, zone):
        """Recorded seconds per local day and hour, newest first."""
        days = {}
        for start, end in self.recordings.get(cam, []):
            t = start
            while t < end:
                local = datetime.fromtimestamp(t, zone)
                next_hour = int((local.replace(minute=0, second=0, microsecond=0) + timedelta(hours=1)).timestamp())
                upto = min(end, next_hour)
                hours = days.setdefault(local.strftime("%Y-%m-%d"), {})
                hours[local.strftime("%H")] = hours.get(local.strftime("%H"), 0) + upto - t
                t = upto
        return [{"day": day, "hours": [{"hour": h, "duration": s} for h, s in sorted(hours.items(), reverse=True)]}
                for day, hours in sorted(days.items(), reverse=True)]

    def vod(self, cam, start, end):
        """Playlist of the recorded segments of cam in [start, end), or None when there are none."""
        times = [t for a, b in self.recordings.get(cam, []) for t in range(a, b, SEGMENT) if start <= t < end]
        if not times:
            return None
        return playlist([f"/vod/{cam}/segment/{t}.ts" for t in sorted(times)], 0, ended=True)

    def live(self, cam):
        """A sliding live playlist: a new segment every SEGMENT seconds."""
        n = (int(time.time()) - self.started) // SEGMENT
        return playlist([f"/api/go2rtc/api/live/{cam}/{i}.ts" for i in range(n, n + 3)], n, ended=False)


def playlist(uris, sequence, ended):
    # Every segment is the same placeholder file, so each one starts a discontinuity.
    lines = ["#EXTM3U", "#EXT-X-VERSION:3", f"#EXT-X-TARGETDURATION:{SEGMENT}",
             f"#EXT-X-MEDIA-SEQUENCE:{sequence}", f"#EXT-X-DISCONTINUITY-SEQUENCE:{sequence}"]
    for uri in uris:
        lines += ["#EXT-X-DISCONTINUITY", f"#EXTINF:{SEGMENT}.0,", uri]
    return "\n".join(lines + (["#EXT-X-ENDLIST"] if ended else [])) + "\n"


class Handler(BaseHTTPRequestHandler):
    stub: Stub = None

    def do_GET(self):
        stub = self.stub
        if stub.code and self.headers.get("X-Helen-Code") != stub.code:
            return self.send(401, b"Unauthorized", "text/plain")
        url = urlsplit(self.path)
        path, q = url.path, parse_qs(url.query, keep_blank_values=True)
        events = {e["id"]: e for e in stub.events}

        if path == "/api/version":
            return self.send(200, b"0.14.1-stub", "text/plain")
        if path == "/app/config":
            return self.json(stub.config)
        if path == "/api/events":
            return self.json(stub.find_events(q))
        if m := re.fullmatch(r"/api/events/([^/]+)/(thumbnail\.jpg|clip\.mp4)", path):
            event = events.get(m[1])
            if event is None:
                return self.send(404, b"No such event", "text/plain")
            return self.media(event["camera"], "jpg" if m[2] == "thumbnail.jpg" else "mp4")
        if m := re.fullmatch(r"/api/([^/]+)/latest\.jpg", path):
            return self.media(m[1], "jpg")
        if m := re.fullmatch(r"/api/([^/]+)/recordings/summary", path):
            return self.json(stub.summary(m[1], ZoneInfo(q.get("timezone", ["UTC"])[0])))
        if m := re.fullmatch(r"/vod/([^/]+)/start/(\d+)/end/(\d+)/master\.m3u8", path):
            body = stub.vod(m[1], int(m[2]), int(m[3]))
            if body is None:
                return self.send(404, b"No recordings", "text/plain")
            return self.send(200, body.encode(), "application/vnd.apple.mpegurl")
        if m := re.fullmatch(r"/(?:vod|api/go2rtc/api/live)/([^/]+)/(?:segment/)?\d+\.ts", path):
            return self.media(m[1], "ts")
        if path in ("/api/go2rtc/api/stream.m3u8", "/api/go2rtc/api/stream.mp4"):
            cam = q.get("src", [""])[0]
            if cam not in stub.cams:
                return self.send(404, b"No such camera", "text/plain")
            if path.endswith(".mp4"):
                return self.media(cam, "mp4")
            return self.send(200, stub.live(cam).encode(), "application/vnd.apple.mpegurl")
        self.send(404, b"Not found", "text/plain")

    def media(self, cam, ext):
        if cam not in self.stub.cams:
            return self.send(404, b"No such camera", "text/plain")
        types = {"jpg": "image/jpeg", "mp4": "video/mp4", "ts": "video/mp2t"}
        self.send(200, (HERE / "media" / f"{cam}.{ext}").read_bytes(), types[ext])

    def json(self, value):
        self.send(200, json.dumps(value).encode(), "application/json")

    def send(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    args = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    args.add_argument("--port", type=int, default=5000)
    args.add_argument("--code", default="", help="access code; empty lets every request in")
    args.add_argument("--data", default=str(HERE / "data.json"))
    opts = args.parse_args()
    Handler.stub = Stub(json.loads(Path(opts.data).read_text()), opts.code)
    server = ThreadingHTTPServer(("127.0.0.1", opts.port), Handler)
    print(f"Frigate stub on http://127.0.0.1:{opts.port}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
