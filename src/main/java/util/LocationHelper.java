/*
 * getLocation takes the last known fix without asking for a new one. buildResult compares that fix
 * with each attendance point in an XML document and reports a Y/N flag followed by the fix's
 * longitude and latitude.
 */
package util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Device location for the GPS attendance check.
 */
public class LocationHelper {

    private final LocationManager locationManager;

    public LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The last known fix of the GPS provider, else of the network provider. */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        // The caller must hold a location permission, because the lint check is only suppressed
        // and Android throws SecurityException without one. The result is null when neither
        // provider has a fix.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    /**
     * The page's attendance points come as XML elements, each holding latitude, longitude and
     * radius (metres). Gives "Y|lon|lat" when the current fix lies within a point's radius, else
     * "N|lon|lat".
     */
    public String buildResult(String xml) {
        Location location = getLocation();
        String inside = "N";
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            // Each latitude element marks one point. Its parent is read for the three values, each
            // taken from the first child of that name.
            NodeList latitudes = document.getElementsByTagName("latitude");
            for (int i = 0; i < latitudes.getLength(); i++) {
                Element point = (Element) latitudes.item(i).getParentNode();
                float[] distance = new float[1];
                // distanceBetween writes metres into distance[0]. Example: with the point 37.5665,
                // 126.978, radius 100 and a fix at the same place, the distance is 0, so the
                // result is "Y|126.978|37.5665".
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        Double.parseDouble(text(point, "latitude")), Double.parseDouble(text(point, "longitude")), distance);
                if (distance[0] <= Double.parseDouble(text(point, "radius"))) {
                    inside = "Y";
                    // The first point that contains the fix ends the loop.
                    break;
                }
            }
        } catch (Exception e) {
            // A parse or number error anywhere gives "N", and points after the failing one aren't
            // checked.
            inside = "N";
        }
        return inside + "|" + location.getLongitude() + "|" + location.getLatitude();
    }

    private static String text(Element point, String name) {
        // trim() drops whitespace around a value, such as line breaks in indented XML.
        return point.getElementsByTagName(name).item(0).getTextContent().trim();
    }
}
