/*
 * Support-library Fragment whose onCreate override only calls the parent and adds nothing.
 */
package net.talvoria.wengu.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BasicFragment extends Fragment{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
