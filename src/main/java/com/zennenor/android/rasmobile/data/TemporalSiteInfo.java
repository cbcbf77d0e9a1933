package com.zennenor.android.rasmobile.data;

import android.net.Uri;

import com.zennenor.android.rasmobile.AppFeatures;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The site an incoming site link names, held until the site list has acted on it. A link is
 * <scheme>://<address>[:<port>]/<request>?name=..&id=..&pw=..&fen=0|1&camera=..&layout=..
 * where request is register (open the new-site screen filled in), watch or search (open the site
 * at once without storing it). Every query value is optional.
 */
public class TemporalSiteInfo {

    public enum RequestType {
        EMPTY,
        REGISTER,
        WATCH,
        SEARCH
    }

    private static final TemporalSiteInfo instance = new TemporalSiteInfo();

    private RequestType requestType = RequestType.EMPTY;
    private boolean invalidLink = false;
    private int initialCamera = -1;
    private int initialLayout = -1;
    private SiteInfo site = null;

    private TemporalSiteInfo() {
    }

    public static TemporalSiteInfo getInstance() {
        return instance;
    }

    public synchronized RequestType getRequestType() {
        return requestType;
    }

    public synchronized void clear() {
        requestType = RequestType.EMPTY;
        invalidLink = false;
        initialCamera = -1;
        initialLayout = -1;
        site = null;
    }

    /** True when the link named a request but its address, port or a number in it is unusable. */
    public synchronized boolean isInvalidLink() {
        return invalidLink;
    }

    /** The camera the link opens on, -1 when it names none. */
    public synchronized int getInitialCamera() {
        return initialCamera;
    }

    /** The layout the link opens in, -1 when it names none. */
    public synchronized int getInitialLayout() {
        return initialLayout;
    }

    /** The link's site; it is temporal (not stored) for watch and search requests. */
    public synchronized SiteInfo getSiteInfo() {
        return site;
    }

    /** Makes the link's site ready to open; false when there is no usable site. */
    public synchronized boolean apply() {
        return site != null && !invalidLink;
    }

    public boolean setSite(String host, int port, String path) {
        return setSiteWithQuery(host, port, path, null);
    }

    /**
     * Takes the site from a link's parts; port is -1 when the link has none. Returns false when
     * the path names no request; an unusable value still gives true, with isInvalidLink set.
     */
    public synchronized boolean setSiteWithQuery(String host, int port, String path, String query) {
        clear();
        if ("/register".equals(path)) {
            requestType = RequestType.REGISTER;
        } else if ("/watch".equals(path)) {
            requestType = RequestType.WATCH;
        } else if ("/search".equals(path)) {
            requestType = RequestType.SEARCH;
        } else {
            return false;
        }

        String address = (host != null) ? host : "";
        // a URI gives an IPv6 host in brackets
        if (address.startsWith("[") && address.endsWith("]")) {
            address = address.substring(1, address.length() - 1);
        }
        String name = address;
        String userId = "";
        String password = "";
        boolean useFen = false;
        try {
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = (eq < 0) ? pair : pair.substring(0, eq);
                    String value = (eq < 0) ? "" : Uri.decode(pair.substring(eq + 1));
                    if (key.equals("name")) {
                        name = value;
                    } else if (key.equals("id")) {
                        userId = value;
                    } else if (key.equals("pw")) {
                        password = value;
                    } else if (key.equals("fen")) {
                        useFen = Integer.parseInt(value) == 1;
                    } else if (key.equals("camera")) {
                        initialCamera = Integer.parseInt(value);
                    } else if (key.equals("layout")) {
                        initialLayout = Integer.parseInt(value);
                    }
                }
            }
        } catch (NumberFormatException e) {
            invalidLink = true;
        }
        if (address.isEmpty() || port == 0 || port > 65535) {
            invalidLink = true;
        }

        site = new SiteInfo();
        site.setName(name);
        site.setAddress(address);
        site.setPort(port < 0 ? SiteInfo.DEFAULT_PORT : port);
        site.setUserId(userId);
        site.setPassword(password);
        site.setUseFen(useFen);
        site.setTemporal(requestType != RequestType.REGISTER);
        return true;
    }

    /** A register link for the site (name, user and FEN use; never the password). */
    public static String toShareText(SiteInfo site) {
        String address = site.getAddress();
        if (address.indexOf(':') >= 0) {
            address = "[" + address + "]";
        }
        return AppFeatures.AppSettings.getSiteScheme() + "://" + address + ":" + site.getPort()
                + "/register?name=" + encode(site.getName())
                + "&id=" + encode(site.getUserId())
                + "&fen=" + (site.usesFen() ? 1 : 0);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
