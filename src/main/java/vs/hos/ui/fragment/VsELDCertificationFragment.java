/*
 * Shows the active driver's ELD certification details, switching the title, labels, footers and
 * values between a Canadian set and an FMCSA set according to the driver's rule set. onCreateView
 * registers this fragment as the main activity's static refresh target and reads the active
 * driver. With no driver it sends the user to the login screen and does not inflate a view.
 * Otherwise it inflates root, and LoadingUI binds the views before LoadData fills them. onResume
 * reads the driver again and reruns both steps if root exists, and refreshPage goes through
 * onResume.
 */
package vs.hos.ui.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import apollo.hos.eld.EldDataManager;

import com.google.android.material.textview.MaterialTextView;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import modelClasses.Driver;
import modelClasses.ELDInformation;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

import vs.hos.interfaces.UIRefreshPage;
import vs.hos.ui.activity.VsMainActivity;

/**
 * Shows the ELD certification information (FMCSA or Canada) for the active driver.
 */
public class VsELDCertificationFragment extends Fragment implements UIRefreshPage {


   private LinearLayoutCompat llDeviceName;
   private LinearLayoutCompat llModelIdentifier;
   private LinearLayoutCompat llRegistrationId;
   private LinearLayoutCompat llEldAuthentication;

   private AppCompatImageView acivRegistrationMarket;

   private MaterialTextView mtvTitleInformation;
   private MaterialTextView mtvNameLabel;
   private MaterialTextView mtvModelIdentifierLabel;
   private MaterialTextView mtvRegistrationIdLabel;
   private MaterialTextView mtvEldAuthenticationLabel;

   private MaterialTextView mtvDeviceName;
   private MaterialTextView mtvModelIdentifier;
   private MaterialTextView mtvRegistrationId;
   private MaterialTextView mtvEldAuthentication;

   private MaterialTextView mtvTitleFooter1;
   private MaterialTextView mtvTitleFooter2;


   private View root;
   /**
    * A copy of the active driver, taken in onCreateView and onResume; LoadData reads only this
    * field.
    */
   private Driver activeDriver;

   public VsELDCertificationFragment() {
   }

   private void LoadingUI() {
      llDeviceName = root.findViewById(R.id.llDeviceName);
      llModelIdentifier = root.findViewById(R.id.llModelIdentifier);
      llRegistrationId = root.findViewById(R.id.llRegistrationId);
      llEldAuthentication = root.findViewById(R.id.llEldAuthentication);
      mtvTitleInformation = root.findViewById(R.id.mtvTitleInformation);

      mtvNameLabel = root.findViewById(R.id.mtvNameLabel);
      mtvModelIdentifierLabel = root.findViewById(R.id.mtvModelIdentifierLabel);
      mtvRegistrationIdLabel = root.findViewById(R.id.mtvRegistrationIdLabel);
      mtvEldAuthenticationLabel = root.findViewById(R.id.mtvEldAuthenticationLabel);

      mtvDeviceName = root.findViewById(R.id.mtvName);
      mtvModelIdentifier = root.findViewById(R.id.mtvModelIdentifier);
      mtvRegistrationId = root.findViewById(R.id.mtvRegistrationId);
      mtvEldAuthentication = root.findViewById(R.id.mtvEldAuthentication);
      mtvTitleFooter1 = root.findViewById(R.id.mtvTitleFooter1);
      mtvTitleFooter2 = root.findViewById(R.id.mtvTitleFooter2);

      acivRegistrationMarket = root.findViewById(R.id.acivRegistrationMarket);
   }

   public void LoadData() {
      // With no driver nothing is touched, and the views keep whatever they showed before.
      if (activeDriver != null) {
         // First pass on the rows: a Canadian rule set on a build where Canada use is not allowed
         // hides all four rows and the mark. Every other case shows them.
         if (!Utils.isAllowToUseCanada() && Utils.isCanada(activeDriver.getRuleSet())) {
            llDeviceName.setVisibility(View.GONE);
            llModelIdentifier.setVisibility(View.GONE);
            llRegistrationId.setVisibility(View.GONE);
            llEldAuthentication.setVisibility(View.GONE);
            acivRegistrationMarket.setVisibility(View.GONE);
         } else {
            llDeviceName.setVisibility(View.VISIBLE);
            llModelIdentifier.setVisibility(View.VISIBLE);
            llRegistrationId.setVisibility(View.VISIBLE);
            llEldAuthentication.setVisibility(View.VISIBLE);
            acivRegistrationMarket.setVisibility(View.VISIBLE);
         }


         // Second pass, which overrides the first: with the Isotrack config and a Canadian rule
         // set, a connected device whose type, looked up by name, is not GEOMETRIS hides the rows
         // again. With no device the first pass stands.
         if (Utils.isIsotrackConfig() && Utils.isCanada(activeDriver.getRuleSet())) {
            BluetoothDevice device = BluetoothConnectionManager.getInstance().getDevice();
            if (device != null) {
               Core.BTDeviceType type = ConnectionManager.getInstance().getDeviceType(device.getName());
               if (type != Core.BTDeviceType.GEOMETRIS) {
                  llDeviceName.setVisibility(View.GONE);
                  llModelIdentifier.setVisibility(View.GONE);
                  llRegistrationId.setVisibility(View.GONE);
                  llEldAuthentication.setVisibility(View.GONE);
                  acivRegistrationMarket.setVisibility(View.GONE);
               }
            }
         }

         // Canadian drivers read the provider, identifier, certification and authentication values
         // from this object, and FMCSA drivers read the device name, model identifier and
         // registration id.
         ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(activeDriver);
         if (Utils.isCanada(activeDriver.getRuleSet())) {
            mtvTitleInformation.setText(getString(R.string.text_canada_information));
            mtvNameLabel.setText(getString(R.string.text_eld_provider));
            mtvModelIdentifierLabel.setText(getString(R.string.text_eld_identifier));
            mtvRegistrationIdLabel.setText(getString(R.string.text_eld_certification));
            mtvEldAuthenticationLabel.setText(getString(R.string.text_authentication_value));
            mtvTitleFooter1.setText(getString(R.string.text_registered_with_canada));
            mtvTitleFooter2.setText(getString(R.string.text_technical_standard));

            // Making the authentication label and value visible does not display them if their row
            // was set GONE above.
            mtvEldAuthenticationLabel.setVisibility(View.VISIBLE);
            mtvEldAuthentication.setVisibility(View.VISIBLE);

            mtvDeviceName.setText(eldInformation.getEldProvider());
            mtvModelIdentifier.setText(eldInformation.getEldIdentifier());
            mtvRegistrationId.setText(eldInformation.getEldCertification());
            mtvEldAuthentication.setText(eldInformation.getEldAuthentication());
         } else {
            mtvTitleInformation.setText(getString(R.string.text_fmcsa_information));
            mtvNameLabel.setText(getString(R.string.text_device_name));
            mtvModelIdentifierLabel.setText(getString(R.string.text_model_identifier));
            mtvRegistrationIdLabel.setText(getString(R.string.text_registration_id));
            mtvTitleFooter1.setText(getString(R.string.text_registered_with_fmcsa));
            mtvTitleFooter2.setText(getString(R.string.text_hos_49_cfr_part_395));

            // The FMCSA set has no authentication value, so its label and field are hidden.
            mtvEldAuthenticationLabel.setVisibility(View.GONE);
            mtvEldAuthentication.setVisibility(View.GONE);

            mtvDeviceName.setText(eldInformation.getDeviceName());
            mtvModelIdentifier.setText(eldInformation.getModelIdentifier());
            mtvRegistrationId.setText(eldInformation.getRegistrationId());

            // The FMCSA branch always hides the mark, even when the first pass showed it.
            acivRegistrationMarket.setVisibility(View.GONE);
         }
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Registration happens before the driver check, so it also happens on the login path.
      VsMainActivity.uiRefreshPage = this;
      activeDriver = MySingleton.getInstance().getActiveDriver();
      if (activeDriver == null) {
         // No active driver: go back to the login screen
         Intent intent = new Intent(getActivity(), LoginActivity.class);
         // NEW_TASK with CLEAR_TASK starts login in a fresh task and removes the existing
         // activities, so back does not return here.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
         startActivity(intent);
         getActivity().finish();
         getActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
         // Inflation, LoadingUI and LoadData are skipped on this path.
         return root;
      }
      root = inflater.inflate(R.layout.fragment_vs_eld_certification, container, false);
      LoadingUI();
      LoadData();
      return root;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public void onResume() {
      super.onResume();
      activeDriver = MySingleton.getInstance().getActiveDriver();
      // root is null only when onCreateView took the login path, and then there are no views to
      // fill.
      if (root == null) {
         return;
      }
      // Views are looked up again and refilled on every resume, so a change of driver or rule set
      // is picked up.
      LoadingUI();
      LoadData();
   }

   @Override
   public void refreshPage() {
      onResume();
   }
}
