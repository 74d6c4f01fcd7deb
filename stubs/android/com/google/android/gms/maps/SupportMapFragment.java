// Stand-in for Google Play services, which no registry reached here serves: the map's fragment shows a plain
// view in place of the drawn map and hands out its map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }

    /**
     * Always the one map; Play services may return null.
     */
    public GoogleMap getMap() {
        return map;
    }
}
