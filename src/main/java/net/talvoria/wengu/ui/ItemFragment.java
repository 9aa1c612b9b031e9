/*
 * Shows one full-size text view, built in code rather than inflated, on a white background, with
 * its text taken from the "arg" string in the fragment's arguments.
 */
package net.talvoria.wengu.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.talvoria.wengu.R;

public class ItemFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TextView mTextView = new TextView(getActivity());
        // The fragment must be given arguments containing "arg" before it is shown, because
        // getArguments() returns null when none were set.
        final String title = getArguments().getString("arg");
        mTextView.setBackgroundResource(R.color.all_white);
        mTextView.setText(title);
        return mTextView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
