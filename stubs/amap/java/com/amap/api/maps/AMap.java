// Stand-in for AMap's map controller (3dmap 6.9.4): the map renderer can't run here. It keeps the
// markers, polylines, camera and my-location style that the app sets, draws them on a plain light
// green area (see Projection) and calls the app's listeners: camera change and finish after
// moveCamera/animateCamera, map loaded after the first layout, my-location change once the map is
// loaded with my-location on, and on a tap the nearest marker under the finger or else a map click.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.stub.Places;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

    public static final int MAP_TYPE_NORMAL = 1;

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;
    private static final int BACKGROUND = 0xffdcefd4;
    private static final float TOUCH_RADIUS_DP = 24f;
    private static final float DOT_RADIUS_DP = 6f;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    // AMap opens on Beijing (Tiananmen) at zoom 10.
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private Location myLocation;
    private boolean loadPosted;
    private boolean loaded;
    private boolean destroyed;
    private float downX;
    private float downY;
    private boolean tapping;

    private OnMapLoadedListener mapLoadedListener;
    private OnMapClickListener mapClickListener;
    private OnMapTouchListener mapTouchListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // The stand-in draws one plain map with no traffic layer.
    public void setTrafficEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub, so every type draws the same plain map; AMap itself switches to the
     * chosen type, such as satellite or night.
     */
    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        if (!enabled) {
            myLocation = null;
        } else if (loaded) {
            locate();
        }
        view.postInvalidate();
    }

    public void setMyLocationType(int type) {
        myLocationStyle.myLocationType(type);
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
        view.postInvalidate();
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.mapLoadedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        this.mapTouchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    // The stand-in map has no drag gesture, so no marker is ever dragged.
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.myLocationChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, view);
        polylines.add(polyline);
        view.postInvalidate();
        return polyline;
    }

    // The markers whose position lies within the map view at the current camera.
    public List<Marker> getMapScreenMarkers() {
        Projection projection = getProjection();
        List<Marker> onScreen = new ArrayList<>();
        for (Marker marker : markers) {
            LatLng position = marker.getOptions().getPosition();
            PointF point = position == null ? null : projection.toScreen(position);
            if (point != null && point.x >= 0 && point.y >= 0 && point.x <= width() && point.y <= height()) {
                onScreen.add(marker);
            }
        }
        return onScreen;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.postInvalidate();
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update);
    }

    /**
     * Behaves the same as moveCamera in this stub, whereas AMap's animateCamera moves the camera
     * through a short animation rather than jumping.
     */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, width(), height());
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    // The camera is moved at once; the listener hears of it from the main looper, as from the
    // renderer's thread.
    private void changeCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition, width(), height());
        view.postInvalidate();
        final CameraPosition position = cameraPosition;
        post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                    cameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    // The device fix comes from the same system properties as AMapLocationClient; none is
    // reported while "amap.location.error" is set.
    private void locate() {
        // Gives one fix per call, made when the map loads or my-location is turned on; AMap itself
        // keeps reporting the location at the style's interval.
        post(new Runnable() {
            @Override
            public void run() {
                if (!myLocationEnabled || Places.deviceError() != null) {
                    return;
                }
                double[] fix = Places.deviceLocation();
                Location location = new Location("lbs");
                location.setLatitude(fix[0]);
                location.setLongitude(fix[1]);
                myLocation = location;
                view.postInvalidate();
                int type = myLocationStyle.getMyLocationType();
                if (type >= 1 && type <= 4) {
                    changeCamera(CameraUpdateFactory.newLatLng(new LatLng(fix[0], fix[1])));
                }
                if (myLocationChangeListener != null) {
                    myLocationChangeListener.onMyLocationChange(location);
                }
            }
        });
    }

    void onLaidOut() {
        if (loadPosted) {
            return;
        }
        loadPosted = true;
        post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                view.postInvalidate();
                if (mapLoadedListener != null) {
                    mapLoadedListener.onMapLoaded();
                }
                if (myLocationEnabled) {
                    locate();
                }
            }
        });
    }

    void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void post(Runnable runnable) {
        if (!destroyed) {
            handler.post(runnable);
        }
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    private float dp(float value) {
        return value * view.getResources().getDisplayMetrics().density;
    }

    void draw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        Projection projection = getProjection();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline polyline : polylines) {
            if (!polyline.isVisible() || polyline.getPoints().isEmpty()) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < polyline.getPoints().size(); i++) {
                PointF point = projection.toScreen(polyline.getPoints().get(i));
                if (i == 0) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : markers) {
            MarkerOptions options = marker.getOptions();
            if (options.getPosition() != null) {
                drawIcon(canvas, projection.toScreen(options.getPosition()), options.getIcon(),
                        options.getAnchorU(), options.getAnchorV(), 0xffe5533d);
            }
        }
        if (myLocationEnabled && myLocation != null) {
            PointF point = projection.toScreen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            drawIcon(canvas, point, myLocationStyle.getMyLocationIcon(),
                    myLocationStyle.getAnchorU(), myLocationStyle.getAnchorV(), 0xff2f7cf6);
        }
    }

    private void drawIcon(Canvas canvas, PointF point, BitmapDescriptor icon, float anchorU, float anchorV, int dotColor) {
        Bitmap bitmap = icon != null ? icon.getBitmap() : null;
        if (bitmap != null) {
            paint.setAlpha(255);
            canvas.drawBitmap(bitmap, point.x - anchorU * bitmap.getWidth(), point.y - anchorV * bitmap.getHeight(), paint);
        } else {
            paint.setColor(dotColor);
            canvas.drawCircle(point.x, point.y, dp(DOT_RADIUS_DP), paint);
        }
    }

    boolean onTouchEvent(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tapping = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    tapping = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapping) {
                    tap(event.getX(), event.getY());
                }
                tapping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tapping = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void tap(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null) {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(marker);
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    // The marker whose icon centre is nearest to the tap, among those whose icon holds the tap or
    // whose icon centre is within the touch radius; later markers win ties, as they lie on top.
    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        float radius = dp(TOUCH_RADIUS_DP);
        Marker nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (int i = markers.size() - 1; i >= 0; i--) {
            MarkerOptions options = markers.get(i).getOptions();
            if (options.getPosition() == null) {
                continue;
            }
            PointF point = projection.toScreen(options.getPosition());
            Bitmap bitmap = options.getIcon() != null ? options.getIcon().getBitmap() : null;
            float halfWidth = 0;
            float halfHeight = 0;
            if (bitmap != null) {
                halfWidth = bitmap.getWidth() / 2f;
                halfHeight = bitmap.getHeight() / 2f;
                point.offset((0.5f - options.getAnchorU()) * bitmap.getWidth(), (0.5f - options.getAnchorV()) * bitmap.getHeight());
            }
            double distance = Math.hypot(x - point.x, y - point.y);
            boolean inside = Math.abs(x - point.x) <= halfWidth && Math.abs(y - point.y) <= halfHeight;
            if ((inside || distance <= radius) && distance < nearestDistance) {
                nearest = markers.get(i);
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
