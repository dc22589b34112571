// Plain stand-in written for SmartGuide, not the real Mapbox SDK (whose renderer is Android-native
// only): just the members MapboxFragment calls.
package com.mapbox.mapboxsdk.maps;

import android.app.Fragment;

/**
 * Only constructed (with arguments) by MapboxFragment.newInstance, which nothing calls; it shows no
 * map of its own.
 */
public class MapFragment extends Fragment {
}
