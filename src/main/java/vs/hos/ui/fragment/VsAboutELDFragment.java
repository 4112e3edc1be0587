/*
 * Fills the about-device page with the ELD mobile id, the firmware version and MAC address from
 * the connection manager, a device image, the app version and a registration mark shown only for
 * Canadian rule sets. onCreateView inflates root and registers this fragment as the main
 * activity's static refresh target. The activity can then call refreshPage, which reruns the same
 * fill-in. LoadingUI looks its views up from root on every call, so root must be inflated before
 * it runs.
 */
package vs.hos.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import apollo.hos.R;

import com.google.android.material.textview.MaterialTextView;

import ecm.connection.ConnectionManager;

import modelClasses.Driver;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

import vs.hos.interfaces.UIRefreshPage;
import vs.hos.ui.activity.VsMainActivity;

/**
 * Shows the ELD id, firmware, MAC address, device image and app version.
 */
public class VsAboutELDFragment extends Fragment implements UIRefreshPage {


   private View root;
   private MaterialTextView mtvEld;
   private MaterialTextView mtvFirmware;
   private MaterialTextView mtvMacAddress;
   private AppCompatImageView acivDeviceImage;
   private MaterialTextView mtvAppVersion;

   private AppCompatImageView acivRegistrationMarket;


   public VsAboutELDFragment() {
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      root = inflater.inflate(R.layout.fragment_vs_about_eld, container, false);
      VsMainActivity.uiRefreshPage = this;
      LoadingUI();
      return root;
   }

   @Override
   public void onDestroy() {
      // Clears the static reference only if it still points here, so a page that has already
      // replaced it keeps its registration.
      if (VsMainActivity.uiRefreshPage == this)
         VsMainActivity.uiRefreshPage = null;
      super.onDestroy();
   }

   @Override
   public void refreshPage() {
      LoadingUI();
   }

   private void LoadingUI() {
      mtvEld = root.findViewById(R.id.mtvEld);
      mtvEld.setText(MySingleton.getInstance().getMobileId());

      mtvFirmware = root.findViewById(R.id.mtvFirmware);
      String firmware_version = ConnectionManager.getInstance().getFirmwareVersion();
      // An empty firmware string shows the not-available text instead of a blank field; the MAC
      // address below follows the same rule.
      firmware_version = firmware_version.length() == 0 ? getString(R.string.not_available) : firmware_version;
      mtvFirmware.setText(firmware_version);

      mtvMacAddress = root.findViewById(R.id.mtvMacAddress);
      String mac_address = ConnectionManager.getInstance().getMacAddress();
      mac_address = mac_address.length() == 0 ? getString(R.string.not_available) : mac_address;
      mtvMacAddress.setText(mac_address);

      acivDeviceImage = root.findViewById(R.id.acivDeviceImage);
      Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType("");
      acivDeviceImage.setImageResource(Utils.getDeviceImageFromDevice(deviceType));

      mtvAppVersion = root.findViewById(R.id.mtvAppVersion);
      int version_code = Utils.GetVersionCode();
      // A version code of -1 shows the not-available text. Otherwise the code is joined to the
      // sub-version text, so code 120 with sub-version ".3" reads "120.3".
      mtvAppVersion.setText(version_code == -1 ? getString(R.string.not_available) : version_code + Utils.GetSubVersionCode());

      acivRegistrationMarket = root.findViewById(R.id.acivRegistrationMarket);
      Driver driver = MySingleton.getInstance().getActiveDriver();
      // The mark shows only when Canada use is allowed, a driver is active and that driver's rule
      // set is Canadian. In any other case it is GONE and takes no space.
      acivRegistrationMarket.setVisibility(Utils.isAllowToUseCanada() && driver != null && Utils.isCanada(driver.getRuleSet()) ? View.VISIBLE : View.GONE);
   }
}
