/*
 * A plain fragment that only inflates R.layout.fragment_base. It passes false for attaching
 * because the fragment manager adds the returned view to the container itself.
 */
package com.lormebex.threehundredxgame.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lormebex.threehundredxgame.R;

public class BaseFragment extends Fragment {
    public BaseFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base, container, false);
    }
}
