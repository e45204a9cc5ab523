// Plain web map for the app's WebView: draws the device marker, its accuracy circle and the
// trajectory on a canvas around the device (Web Mercator scale), reading its data from the
// page bridge window.Android. The app calls the functions below through loadUrl("javascript:...").
var map = {zoom: 15, centre: null, position: null, marker: false, endMarker: false, points: [],
    lineColor: "#ff0000", images: {}};

function log(msg) {
    if (window.Android) {
        Android.LogDebug(msg);
    }
}

function image(path) {
    if (!path) {
        return null;
    }
    if (!map.images[path]) {
        map.images[path] = new Image();
        map.images[path].onload = draw;
        map.images[path].src = path;
    }
    return map.images[path];
}

function worldSize() {
    return 256 * Math.pow(2, map.zoom);
}

function mercator(lat, lng) {
    var sin = Math.sin(Math.max(-85, Math.min(85, lat)) * Math.PI / 180);
    return {x: (lng + 180) / 360, y: 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
}

function toScreen(canvas, lat, lng) {
    var p = mercator(lat, lng), c = mercator(map.centre.lat, map.centre.lng), size = worldSize();
    return {x: canvas.width / 2 + (p.x - c.x) * size, y: canvas.height / 2 + (p.y - c.y) * size};
}

function drawIcon(ctx, path, p, w, h, anchorY) {
    var img = image(path);
    if (img && img.complete && img.naturalWidth > 0) {
        ctx.drawImage(img, p.x - w / 2, p.y - h * anchorY, w, h);
    } else {
        ctx.fillStyle = "#d00000";
        ctx.beginPath();
        ctx.arc(p.x, p.y, 6, 0, 2 * Math.PI);
        ctx.fill();
    }
}

function draw() {
    var canvas = document.getElementById("map");
    canvas.width = window.innerWidth;
    canvas.height = window.innerHeight;
    var ctx = canvas.getContext("2d");
    ctx.fillStyle = "#f2efe9";
    ctx.fillRect(0, 0, canvas.width, canvas.height);
    if (!map.centre) {
        return;
    }
    if (map.points.length > 1) {
        ctx.strokeStyle = map.lineColor;
        ctx.lineWidth = 4;
        ctx.setLineDash([8, 8]);
        ctx.beginPath();
        for (var i = 0; i < map.points.length; i++) {
            var q = toScreen(canvas, map.points[i].lat, map.points[i].lng);
            i == 0 ? ctx.moveTo(q.x, q.y) : ctx.lineTo(q.x, q.y);
        }
        ctx.stroke();
        ctx.setLineDash([]);
        for (var j = 0; j < map.points.length - 1; j++) {
            drawIcon(ctx, Android.getMidIconPath(), toScreen(canvas, map.points[j].lat, map.points[j].lng), 12, 12, 0.85);
        }
    }
    var end = map.endMarker && map.points.length > 0 ? map.points[map.points.length - 1] : null;
    var at = end || (map.marker ? map.position : null);
    if (at) {
        var p = toScreen(canvas, at.lat, at.lng);
        var metresPerPixel = Math.cos(at.lat * Math.PI / 180) * 2 * Math.PI * 6378137 / worldSize();
        ctx.fillStyle = Android.isOnline() ? "rgba(0, 160, 80, 0.25)" : "rgba(128, 128, 128, 0.25)";
        ctx.beginPath();
        ctx.arc(p.x, p.y, Android.getAccuracy() / metresPerPixel, 0, 2 * Math.PI);
        ctx.fill();
        drawIcon(ctx, Android.getIconOffsetPath(), p, Android.getSizeXOffset(), Android.getSizeYOffset(), 0.74);
        drawIcon(ctx, Android.getIconPath(), p, Android.getSizeX(), Android.getSizeY(), 0.5);
    }
}

/** Takes the device position (and zoom) from the bridge. */
function refreshMap() {
    map.position = {lat: Android.getLat(), lng: Android.getLng()};
    if (!map.centre) {
        map.centre = map.position;
    }
    draw();
}

function addMarker() {
    map.marker = true;
    draw();
}

function removeMarker() {
    map.marker = false;
    draw();
}

/** Centres the map on the device again. */
function resetMap() {
    if (map.position) {
        map.centre = map.position;
    }
    draw();
}

/** Applies the bridge's zoom level (0 keeps the current one). */
function setZoom() {
    if (Android.getZoom() > 0) {
        map.zoom = Android.getZoom();
    }
    draw();
}

function clearMap() {
    map.points = [];
    map.marker = false;
    map.endMarker = false;
    draw();
}

/** Reads the trajectory (a list with a trailing comma) and draws its dotted line. */
function drawTrajectory() {
    var text = Android.getLocateResult() || "[]";
    var list = JSON.parse(text.replace(/,\s*\]$/, "]"));
    map.lineColor = Android.getLineColor() || map.lineColor;
    map.points = [];
    for (var i = 0; i < list.length; i++) {
        map.points.push({lat: list[i].latitude_WGS, lng: list[i].longitude_WGS});
    }
    if (map.points.length > 0) {
        map.centre = map.points[map.points.length - 1];
    }
    draw();
}

/** Shows the device marker at the trajectory's last point. */
function addEndMarker() {
    map.endMarker = true;
    draw();
}

function initMap() {
    var canvas = document.createElement("canvas"), last = null, moved = false;
    canvas.id = "map";
    canvas.style.cssText = "display: block; touch-action: none;";
    document.body.style.cssText = "margin: 0; height: 100%; overflow: hidden;";
    document.body.appendChild(canvas);
    canvas.addEventListener("pointerdown", function (e) {
        last = {x: e.clientX, y: e.clientY};
        moved = false;
    });
    canvas.addEventListener("pointermove", function (e) {
        if (!last || !map.centre) {
            return;
        }
        var c = mercator(map.centre.lat, map.centre.lng), size = worldSize();
        var x = c.x - (e.clientX - last.x) / size, y = c.y - (e.clientY - last.y) / size;
        map.centre = {lat: Math.atan(Math.sinh(Math.PI * (1 - 2 * y))) * 180 / Math.PI, lng: x * 360 - 180};
        last = {x: e.clientX, y: e.clientY};
        if (!moved) {
            moved = true;
            Android.showCenterBtn();
        }
        draw();
    });
    canvas.addEventListener("pointerup", function () {
        last = null;
    });
    window.addEventListener("resize", draw);
    if (Android.getZoom() > 0) {
        map.zoom = Android.getZoom();
    }
    draw();
    log("map ready");
    Android.initMapSuccess();
}
