/*
 * Shows the admin menu as a three-cell grid of icon and title and, when a cell is tapped, swaps
 * the matching screen into the R.id.fragment2 container. The title array, the icon array and the
 * position branches in the click listener all pair up by index, so adding or reordering an entry
 * means changing all three together.
 */
package driver.sevinsoft.ir.driver.Fragement;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import app.sevinsoft.ir.R;

import driver.sevinsoft.ir.driver.MenuActivity;
import driver.sevinsoft.ir.driver.Fragement.otp.OtpFragment;
import driver.sevinsoft.ir.driver.util.ImageGridAdapter;

public class AdminFragment extends Fragment{



    /**
     * Writes the title to the shared static MenuActivity toolbar and sets the shared
     * MenuActivity.pageIndex to 10 before replacing whatever is in R.id.fragment2; the transaction
     * is committed without being added to the back stack.
     */
    public void openFragment(Fragment fragment, String title)
    {
        MenuActivity.toolbar.setTitle(title);
        MenuActivity.pageIndex = 10;

        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment2, fragment);
        transaction.commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_admin, container, false);

        final GridView gridViewAdmin = view.findViewById(R.id.gridview_admin);

        String menuTitles[] = new String[]{"رمز OTP","ارسال به راننده","لوکیش رانندگان"};

        Integer[] menuIcons = new Integer[]{

                R.drawable.ic_fingerprint,
                R.drawable.ic_journey,
                R.drawable.ic_gps};

        ImageGridAdapter gridAdapter = new ImageGridAdapter(getActivity(),menuTitles,menuIcons);

        gridViewAdmin.setAdapter(gridAdapter);


        gridViewAdmin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view , int position, long id) {

                // Positions 0, 1 and 2 match the three array entries; any other position is
                // ignored.
                if(position == 0){
                    openFragment(new OtpFragment(),"رمز یکبار مصرف");
                }
                else if(position == 1){
                    openFragment(new SendDriverFragment(),"ارسال به راننده");
                }
                else if(position == 2){
                    openFragment(new GpsMapFragment(),"لوکیشن رانندگان");
                }
            }
        });

        return view;
    }
}
