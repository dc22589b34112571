package fr.solrivo.smartguide.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Xml;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Collection;

import fr.solrivo.lib.SMAAssetManager;

/**
 * Static helpers: JSON (Jackson) and XML (Gson) parsing of the app data, network state, string
 * resources by name, density and image names.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Suffixes of the image sizes passed to getImageNameToLoad, by size index: 0 small (list
     * cells), 1 medium, 2 large (cards, grid, full screen), 3 extra large (carousel; the POI HTML
     * templates use the "_XL.jpg" files too).
     */
    private static final String[] IMAGE_SIZE_SUFFIXES = {"_S", "_M", "_L", "_XL"};
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".png"};

    /**
     * Jackson with its defaults: every JSON key must map to a public field of the data class,
     * which declare the full schema of each file. Integers stay Integer and arrays become
     * List<Integer> in the description maps, and the media enums go through their @JsonCreator.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * XML documents are read into the Gson-annotated classes. An element given once is a single
     * object, so a List field also accepts a lone object (a feed with one entry).
     */
    private static final Gson XML_GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new SingleElementListFactory())
            .create();

    private Utils() {
    }

    /*--------------------------------- JSON ---------------------------------*/

    /**
     * Reads the asset file through the asset manager and parses it; null when the file is missing
     * or does not match the class.
     */
    public static <T> T parseJson(String fileName, Class<T> cls, SMAAssetManager assetManager) {
        String json = assetManager.getString(fileName);
        if (json == null) {
            Log.e(TAG, "file not found : " + fileName);
            return null;
        }
        return parseJsonString(json, cls);
    }

    /**
     * Parses the JSON text into the class; null on failure.
     */
    public static <T> T parseJsonString(String json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            // Jackson raises IOException subclasses both for malformed JSON and for a key with no
            // matching field, so either case ends here as null.
            return OBJECT_MAPPER.readValue(json, cls);
        } catch (IOException e) {
            Log.e(TAG, "parse error (" + cls.getSimpleName() + ") : " + e.getMessage());
            return null;
        }
    }

    /*--------------------------------- XML ----------------------------------*/

    /**
     * Reads the XML asset through the asset manager and maps it like parseXmlString.
     */
    public static <T> T parseXml(String fileName, Class<T> cls, SMAAssetManager assetManager) {
        String xml = assetManager.getString(fileName);
        if (xml == null) {
            Log.e(TAG, "file not found : " + fileName);
            return null;
        }
        return parseXmlString(xml, cls);
    }

    /**
     * Maps an XML document into a Gson-annotated class. The root element is the object; inside an
     * element, attributes are keys "@name", the text is "$" and child elements are keys of their
     * own name, prefix included ("ev:startdate"); a child repeated under one name becomes an
     * array. An element with neither attribute nor child is a plain string. Null on failure.
     */
    public static <T> T parseXmlString(String xml, Class<T> cls) {
        if (xml == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, getName keeps the prefix ("ev:startdate"), and xmlns
            // declarations come through as ordinary "@xmlns:..." attributes.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            // Moves from START_DOCUMENT to the root element. A document with no element at all
            // gives null.
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
            }
            if (eventType != XmlPullParser.START_TAG) {
                return null;
            }
            JsonElement root = readElement(parser);
            return XML_GSON.fromJson(root, cls);
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            Log.e(TAG, "xml parse error (" + cls.getSimpleName() + ") : " + e.getMessage());
            return null;
        }
    }

    /**
     * Called on a START_TAG; returns after its matching END_TAG.
     */
    private static JsonElement readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Attributes belong to the current START_TAG, so they must be read before the first next()
        // moves the parser on.
        JsonObject object = new JsonObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            object.addProperty("@" + parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        boolean hasChildren = false;
        StringBuilder text = new StringBuilder();
        int eventType = parser.next();
        // Only this element's own END_TAG stops the loop. Nested END_TAGs are consumed by the
        // recursive call.
        while (eventType != XmlPullParser.END_TAG) {
            if (eventType == XmlPullParser.START_TAG) {
                hasChildren = true;
                String name = parser.getName();
                JsonElement child = readElement(parser);
                // The "@" prefix keeps an attribute and a child of the same name apart.
                JsonElement existing = object.get(name);
                // A first <item> is stored as is, a second turns the key into [first, second], and
                // any later one is appended. A name that occurs once therefore stays a single
                // object, which SingleElementListFactory absorbs.
                if (existing == null) {
                    object.add(name, child);
                } else if (existing.isJsonArray()) {
                    existing.getAsJsonArray().add(child);
                } else {
                    JsonArray array = new JsonArray();
                    array.add(existing);
                    array.add(child);
                    object.add(name, array);
                }
            } else if (eventType == XmlPullParser.TEXT) {
                // next() also reports CDATA and entity text as TEXT. All pieces are joined,
                // including text lying between child elements.
                text.append(parser.getText());
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                // The loop ends only on END_TAG, so a document ending inside this element must
                // stop here.
                throw new XmlPullParserException("unexpected end of document");
            }
            eventType = parser.next();
        }
        // The trim drops the indentation between children: "<a> x </a>" gives "x", and "<a/>"
        // gives "".
        String value = text.toString().trim();
        // <title>Hall</title> gives "Hall", while <title lang="fr">Hall</title> gives
        // {"@lang":"fr","$":"Hall"}.
        if (!hasChildren && object.size() == 0) {
            return new JsonPrimitive(value);
        }
        if (value.length() > 0) {
            object.addProperty("$", value);
        }
        return object;
    }

    /**
     * Lets a Collection field take a lone value as a one-item list.
     */
    private static class SingleElementListFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null lets Gson fall through to its other factories for every
            // non-collection type.
            if (!Collection.class.isAssignableFrom(type.getRawType())) {
                return null;
            }
            // getDelegateAdapter skips this factory, so the delegate is Gson's own collection
            // adapter. Calling gson.getAdapter here would hand back this adapter again.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    // Arrays and JSON null go to the delegate unchanged.
                    if (in.peek() == JsonToken.BEGIN_ARRAY || in.peek() == JsonToken.NULL) {
                        return delegate.read(in);
                    }
                    JsonArray array = new JsonArray();
                    // The lone value, object or string, is read whole into a tree and wrapped, so
                    // one <entry> becomes [entry].
                    array.add(Streams.parse(in));
                    return delegate.fromJsonTree(array);
                }
            };
        }
    }

    /*------------------------------- Device ---------------------------------*/

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as offline.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The string resource of that name in the context's locale, or null when there is none.
     */
    public static String getString(Context context, String resourceName) {
        if (resourceName == null) {
            return null;
        }
        // getIdentifier returns 0 when no resource has that name.
        int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }

    /**
     * Display density: pixels per dp (1.0 mdpi, 2.0 xhdpi, 3.0 xxhdpi...).
     */
    public static float getDp(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        // 10 dp at density 2.0 gives 20 px. 3 dp at 1.5 gives 4.5, which rounds to 5.
        return Math.round(dp * getDp(context));
    }

    /*-------------------------------- Images --------------------------------*/

    /**
     * Asset name of an image media: "<name><size suffix>.jpg" or ".png" when that file exists
     * (e.g. "hall" at size 3 gives "hall_XL.jpg"), else "<name>.jpg" or "<name>.png", else the
     * name unchanged (a name given with its extension).
     */
    public static String getImageNameToLoad(String name, int size, SMAAssetManager assetManager) {
        if (name == null) {
            return null;
        }
        // A size outside 0..3 skips the sized lookup. In each step .jpg is tried before .png, and
        // sized names before plain ones.
        if (size >= 0 && size < IMAGE_SIZE_SUFFIXES.length) {
            for (String extension : IMAGE_EXTENSIONS) {
                String candidate = name + IMAGE_SIZE_SUFFIXES[size] + extension;
                if (assetExists(candidate, assetManager)) {
                    return candidate;
                }
            }
        }
        for (String extension : IMAGE_EXTENSIONS) {
            String candidate = name + extension;
            if (assetExists(candidate, assetManager)) {
                return candidate;
            }
        }
        return name;
    }

    public static boolean assetExists(String fileName, SMAAssetManager assetManager) {
        // The stream is opened only to test that the file exists. It is closed at once, and a
        // failed close still counts as found.
        InputStream inputStream = assetManager.getInputStream(fileName);
        if (inputStream == null) {
            return false;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "close : " + e.getMessage());
        }
        return true;
    }

    /**
     * Flat colour background: pressedColor while pressed, color otherwise.
     */
    public static Drawable getIconStateList(String color, String pressedColor, SMAAssetManager assetManager) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, assetManager.getColorDrawable(pressedColor));
        // The empty state set matches every state, so it goes last.
        stateListDrawable.addState(new int[]{}, assetManager.getColorDrawable(color));
        return stateListDrawable;
    }
}
