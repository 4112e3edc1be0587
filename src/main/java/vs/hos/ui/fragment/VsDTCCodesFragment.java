/*
 * Lists the diagnostic trouble codes reported by the connected device, or shows a message when
 * there are none or reading failed. onCreateView inflates the layout and sets up the list with an
 * empty adapter. Between onStart and onStop the fragment is a DTC listener on the connection
 * manager, and its reports arrive through onDTCCodes or onDTCCodesError. onResume redraws from the
 * last report cached in MySingleton, so the page shows data before a new report comes in.
 * refreshPage goes through onResume.
 */
package vs.hos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import com.google.android.material.textview.MaterialTextView;

import ecm.connection.ConnectionManager;
import ecm.connection.IDTCListener;

import java.util.ArrayList;

import modelClasses.dtc.DTCReport;

import utils.MySingleton;

import vs.hos.adapters.VsDTCCodesAdapter;
import vs.hos.interfaces.UIRefreshPage;
import vs.hos.ui.activity.VsMainActivity;

/**
 * Shows the diagnostic trouble codes reported by the connected device.
 */
public class VsDTCCodesFragment extends Fragment implements IDTCListener, UIRefreshPage {

   private MaterialTextView txt_empty_pictures;           /* Empty text view                  */
   private View root;                                     /* View object                      */
   private LinearLayoutManager linearLayoutManager;       /* Used to show the elements        */
   private VsDTCCodesAdapter dtcCodesAdapter;              /* Used to load the adapter         */
   private RecyclerView rvCodes;                          /* Recycler view used to show codes */

   public VsDTCCodesFragment() {
      // Required empty public constructor
   }

   /**
    * Initialize the components
    */
   private void loadingUI() {
      txt_empty_pictures = root.findViewById(R.id.txt_empty_pictures);
      rvCodes = root.findViewById(R.id.rvCodes);
      linearLayoutManager = new LinearLayoutManager(getContext());
      DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
      // The adapter starts with no elements; updateUI later replaces them through setElements.
      dtcCodesAdapter = new VsDTCCodesAdapter(new ArrayList<>(), MySingleton.getInstance().getActiveDriver());
      rvCodes.setLayoutManager(linearLayoutManager);
      rvCodes.addItemDecoration(dividerItemDecoration);
      rvCodes.setAdapter(dtcCodesAdapter);
   }

   /**
    * Update the UI based in the new information
    *
    * @param report new information.
    */
   private void updateUI(DTCReport report) {
      // A null report and a report with zero codes are handled alike: the list is hidden and the
      // no-errors message is shown.
      if (report == null || report.getCodes().size() == 0) {
         txt_empty_pictures.setVisibility(View.VISIBLE);
         rvCodes.setVisibility(View.GONE);
         txt_empty_pictures.setText(getString(R.string.dtc_not_errors));
      } else {
         txt_empty_pictures.setVisibility(View.GONE);
         rvCodes.setVisibility(View.VISIBLE);
         dtcCodesAdapter.setElements(report.getCodes());
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      root = inflater.inflate(R.layout.fragment_vs_dtc_codes, container, false);
      VsMainActivity.uiRefreshPage = this;
      loadingUI();
      return root;
   }

   @Override
   public void onDTCCodes(final DTCReport report) {
      // Views may only be changed on the UI thread, so the update is posted there. Any exception
      // from the update is caught and dropped.
      getActivity().runOnUiThread(() -> {
         try {
            updateUI(report);
         } catch (Exception ex) {
         }
      });
   }

   @Override
   public void onDTCCodesError() {
      // An error replaces the list with the unable-to-read message; the adapter's elements are
      // left as they were.
      getActivity().runOnUiThread(() -> {
         try {
            txt_empty_pictures.setVisibility(View.VISIBLE);
            rvCodes.setVisibility(View.GONE);
            txt_empty_pictures.setText(getString(R.string.unable_read_dtc_code));
         } catch (Exception ex) {
         }
      });
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onStop() {
      super.onStop();
      // Stops receiving reports while the page is stopped.
      ConnectionManager.getInstance().removeDTCListener(this);
   }

   @Override
   public void onResume() {
      super.onResume();
      // Uses the cached last report, which may be null; updateUI treats null as no codes.
      updateUI(MySingleton.getInstance().getLastDTCReport());
   }

   @Override
   public void onStart() {
      super.onStart();
      // Listens for new reports while the page is started; the listener is removed again in
      // onStop.
      ConnectionManager.getInstance().addDTCListener(this);
   }

   @Override
   public void refreshPage() {
      // Redraws from the cached report by calling onResume, which also calls super.onResume again.
      onResume();
   }
}
