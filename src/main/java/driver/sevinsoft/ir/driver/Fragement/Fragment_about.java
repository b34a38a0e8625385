/*
 * Inflates the fragment_about layout as a static screen with no other code.
 */
package driver.sevinsoft.ir.driver.Fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.sevinsoft.ir.R;

public class Fragment_about extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about,container,false);
    }
}
