/*
 * Shows the saved sites in a list so the user can register or verify this phone with a site's
 * two-factor authentication, reset a site back to registration, and refresh each site's support
 * flag by scanning. Tapping a row's right button connects the TwoFactorAuthenticator. Its listener
 * callbacks are posted as messages with a Bundle of their arguments, and handleMessage then
 * registers or verifies, records the outcome in the site's state, shows a toast and disconnects.
 * The non-cancelable progress dialog is shown on connect and hidden by the result or disconnect
 * messages. The scanning dialog walks the sites one at a time, starting each scan on a new thread
 * when the previous one finishes, and the repository is saved on pause and when scanning ends.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.site.TfaSiteListAdapter;
import com.zennenor.android.rasmobile.activity.smartfilter.TitleTextView;
import com.zennenor.android.rasmobile.activity.smartfilter.view.HeaderTextView;
import com.zennenor.android.rasmobile.activity.smartfilter.view.ListItemView;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.data.AppSession;
import com.zennenor.android.rasmobile.data.SecureStore;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.zennenor.android.rasmobile.data.SiteSortOrder;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.DisconnectMessage;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RScanInfo;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.scanner.RScanner;
import com.zennenor.android.redx.scanner.RScannerListener;
import com.revo.android.revomobile.R;

import java.util.ArrayList;
import java.util.List;

public class TwoFactorAuthenticationActivity extends MessageBaseActivity implements TwoFactorAuthenticator.Listener
{
    private static final String TAG = "TwoFactorAuthenticationActivity";

    /**
     * The four ids must stay distinct from other messages on the same handler; registerMessages
     * and unregisterMessages must both list all four.
     */
    private static final int MSG_TFA_REQUEST_AUTHENTICATION = 589824;
    private static final int MSG_DISCONNECTED = 589825;
    private static final int MSG_TFA_REGISTER_RESULT = 589826;
    private static final int MSG_TFA_VERIFICATION_RESULT = 589827;

    /**
     * Id given to the title view built in createTitleView.
     */
    private static final int TITLE_VIEW_ID = 11210100;
    /**
     * Item id added in onPrepareOptionsMenu and matched in onOptionsItemSelected to open the
     * scanning dialog.
     */
    private static final int MENU_REFRESH = 1000;

    /**
     * List header showing the session's device name. It is set in onCreate and set again in
     * onResume, so a name changed while this screen was hidden shows on return.
     */
    private HeaderTextView deviceNameView = null;
    private ListView listView = null;
    /**
     * Holds its own list of sites. Every change to a site's state is followed by
     * notifyDataSetChanged, or by filterItems with a reloaded list, so the rows redraw.
     */
    private TfaSiteListAdapter adapter = null;

    /**
     * One session at a time: right-button taps are ignored while it is connecting or connected.
     * The field is set to null by cleanup or onDestroy, and later code does not check it for null.
     */
    private TwoFactorAuthenticator authenticator = null;
    /**
     * Shown just before connect and hidden by a failed connect, a disconnect message or a result
     * message.
     */
    private ProgressDialog progressDialog = null;
    /**
     * The dialog from the latest refresh; each refresh replaces it.
     */
    private ScanningDialog scanningDialog = null;

    //region TwoFactorAuthenticator.Listener

    @Override
    public void onRegisterResult(final int result, final int registerResult)
    {
        // Packs both codes under the keys that the MSG_TFA_REGISTER_RESULT branch of handleMessage
        // reads back.
        final Bundle args = new Bundle();
        args.putInt("result", result);
        args.putInt("registerResult", registerResult);

        postMessage(MSG_TFA_REGISTER_RESULT, args);
    }

    /**
     * Needs no payload, because handleMessage decides between register and verify from the
     * connected site's current state.
     */
    @Override
    public void onRequestAuthentication()
    {
        postMessage(MSG_TFA_REQUEST_AUTHENTICATION, null);
    }

    /**
     * Packs both codes under the keys that the MSG_TFA_VERIFICATION_RESULT branch reads back.
     */
    @Override
    public void onVerificationResult(final int result, final int verificationResult)
    {
        final Bundle args = new Bundle();
        args.putInt("result", result);
        args.putInt("verificationResult", verificationResult);

        postMessage(MSG_TFA_VERIFICATION_RESULT, args);
    }

    /**
     * Only the reason and attachment are forwarded; channelmask is not used.
     */
    @Override
    public void onDisconnected(final int whyDisconnect, final int channelmask, final RDisconnectInfo attachment)
    {
        final Bundle args = new Bundle();
        args.putInt("whyDisconnect", whyDisconnect);
        args.putParcelable("attachment", attachment);

        postMessage(MSG_DISCONNECTED, args);
    }

    //endregion TwoFactorAuthenticator.Listener

    @Override
    public void handleMessage(int what, Bundle data)
    {
        // The name sent to the site is whatever AppSession holds when the message is handled,
        // which is the same name shown in the header.
        final String deviceName = AppSession.getInstance().getDeviceName();

        if (what == MSG_TFA_REQUEST_AUTHENTICATION)
        {
            // A site in Register state gets a register call, and any other state gets verify. Both
            // calls identify the phone by the id from SecureStore together with the session's
            // device name.
            if (authenticator.getSite().getTfaState() == TwoFactorAuthenticator.TfaState.Register.value())
            {
                authenticator.register(SecureStore.getDeviceId(this), deviceName);
                return;
            }
            authenticator.verify(SecureStore.getDeviceId(this), deviceName);
            return;
        }

        if (what == MSG_DISCONNECTED)
        {
            // The wait ends on any disconnect, whether or not a toast follows.
            progressDialog.hide();

            final int whyDisconnect = data.getInt("whyDisconnect");
            final RDisconnectInfo attachment = data.getParcelable("attachment");
            // Reason 1 returns with no toast. Any other reason shows the text that
            // DisconnectMessage builds from the reason and attachment.
            if (whyDisconnect == 1)
            {
                return;
            }

            Toast.makeText(this, DisconnectMessage.getText(whyDisconnect, attachment), Toast.LENGTH_SHORT).show();
            return;
        }

        // Set by the register or verification branch only; any other message id returns before the
        // toast below.
        String message;

        if (what == MSG_TFA_REGISTER_RESULT)
        {
            progressDialog.hide();

            final int result = data.getInt("result");
            final int registerResult = data.getInt("registerResult");

            final TwoFactorAuthenticator.TfaState state;
            // The site moves to Verify only when the request succeeded and the phone is
            // registered, newly or already; any other answer keeps Register. For example, result
            // 1 with registerResult 2 gives Verify, and result 1 with registerResult 0 keeps
            // Register.
            if (result != 1 || (registerResult != 1 && registerResult != 2))
            {
                state = TwoFactorAuthenticator.TfaState.Register;
            }
            else
            {
                state = TwoFactorAuthenticator.TfaState.Verify;
            }
            authenticator.getSite().setTfaState(state.value());
            // Redraws the rows so the site's new state shows at once.
            adapter.notifyDataSetChanged();

            // The toast shows the general result text, with the register detail on a second line
            // when the detail is non-empty.
            message = TwoFactorAuthenticator.getResultMessage(this, result);
            final String detail = TwoFactorAuthenticator.getRegisterResultMessage(this, registerResult);
            if (!detail.isEmpty())
            {
                message = String.format("%s\n%s", message, detail);
            }
        }
        else if (what == MSG_TFA_VERIFICATION_RESULT)
        {
            progressDialog.hide();

            final int result = data.getInt("result");
            final int verificationResult = data.getInt("verificationResult");

            // Verification result 1 sends the site back to Register and 3 marks it as not
            // supporting TFA; any other value leaves the site as it was before the list redraws.
            if (verificationResult == 1)
            {
                authenticator.getSite().setTfaState(TwoFactorAuthenticator.TfaState.Register.value());
            }
            else if (verificationResult == 3)
            {
                authenticator.getSite().setTfaSupported(false);
            }
            adapter.notifyDataSetChanged();

            message = TwoFactorAuthenticator.getResultMessage(this, result);
            final String detail = TwoFactorAuthenticator.getVerificationResultMessage(this, verificationResult);
            if (!detail.isEmpty())
            {
                message = String.format("%s\n%s", message, detail);
            }
        }
        else
        {
            return;
        }

        // Both result branches end the session here. After the disconnect, isConnecting and
        // isConnected no longer block the next right-button tap.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        authenticator.disconnect();
    }

    @Override
    protected void initialize()
    {
        // onCreate also creates an authenticator and assigns this field, so the field holds
        // whichever was created last.
        super.initialize();

        authenticator = new TwoFactorAuthenticator();
        authenticator.setListener(TwoFactorAuthenticationActivity.this);
    }

    @Override
    protected int getTitleIcon()
    {
        return R.drawable.common_title_addedit;
    }

    @Override
    protected ViewGroup createTitleView()
    {
        TitleTextView title = new TitleTextView(this);
        title.setId(TITLE_VIEW_ID);
        title.setText(getString(R.string.RS_TFA));
        return title;
    }

    @Override
    public void registerMessages()
    {
        registerMessage(MSG_TFA_REQUEST_AUTHENTICATION);
        registerMessage(MSG_DISCONNECTED);
        registerMessage(MSG_TFA_REGISTER_RESULT);
        registerMessage(MSG_TFA_VERIFICATION_RESULT);
    }

    @Override
    protected void unregisterMessages()
    {
        unregisterMessage(MSG_TFA_REQUEST_AUTHENTICATION);
        unregisterMessage(MSG_DISCONNECTED);
        unregisterMessage(MSG_TFA_REGISTER_RESULT);
        unregisterMessage(MSG_TFA_VERIFICATION_RESULT);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 타블릿을 지원하지 않는 기기인 경우는 세로 고정
        if (DeviceUtil.supportsTabletUi() == false) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final RelativeLayout mainLayout = new RelativeLayout(TwoFactorAuthenticationActivity.this);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundColor(ColorResolver.getColor(11212000));
        setContentView(mainLayout);

        this.listView = new ListView(this);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        this.listView.setItemsCanFocus(false);
        this.listView.setDivider(getResources().getDrawable(R.drawable.mint_list_divider));
        this.listView.setDividerHeight(2);
        this.listView.setBackgroundColor(ColorResolver.getColor(11212000));

        // The rules are added to lp after setLayoutParams, but they still apply because the list
        // view keeps the same object and reads it at layout time.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.listView.setLayoutParams(lp);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mainLayout.addView(this.listView);

        // Copies the repository's name-sorted sites into a new list that is handed to the adapter.
        final List<SiteInfo> sites = new ArrayList<>();
        sites.addAll(SiteRepository.getInstance().getSites(SiteSortOrder.SortField.NAME, true));

        this.adapter = new TfaSiteListAdapter(TwoFactorAuthenticationActivity.this, sites, new TfaSiteListAdapter.ItemActionListener() {
            @Override
            public void onRightButtonClick(String uuid, ListItemView view) {

                // Only one site session is allowed at a time, so a tap while connecting or
                // connected does nothing.
                if (authenticator.isConnecting())
                {
                    return;
                }
                else if (authenticator.isConnected())
                {
                    return;
                }

                // Looks the site up again by uuid, so a row whose site no longer exists in the
                // repository does nothing.
                final SiteInfo site = SiteRepository.getInstance().findSite(uuid);
                if (site == null)
                {
                    return;
                }

                // The non-cancelable dialog stays up from here until a result or disconnect
                // message hides it. It is hidden right away only when connect returns a negative
                // code.
                progressDialog.show();

                // IP Relay 연결인 경우 릴레이 서버 정보를 먼저 설정한다.
                if (site.getConnectionType() == 1)
                {
                    RCore.getInstance().setRelayServer(AppSession.getInstance().getRelayServer(), AppSession.getInstance().getRelayServerPort());
                }

                // A negative code is treated as an immediate failure, so the dialog is hidden here
                // instead of waiting for a message.
                int result = authenticator.connect(site);
                if (result < 0)
                {
                    progressDialog.hide();
                    return;
                }
            }

            @Override
            public void onLeftButtonClick(String uuid, ListItemView view) {

                // The reset needs only the stored site, not a connection, so it is allowed even
                // while the authenticator is busy.
                final SiteInfo site = SiteRepository.getInstance().findSite(uuid);
                if (site == null)
                {
                    return;
                }

                // The factory only builds the alert; DialogManager decides when and how it is
                // shown.
                final DialogManager dm = DialogManager.getInstance();
                final DialogManager.DialogFactory factory = new DialogManager.DialogFactory() {

                    @Override
                    public Dialog createDialog()
                    {
                        final AlertDialog.Builder ab = new AlertDialog.Builder(TwoFactorAuthenticationActivity.this);
                        ab.setIcon(android.R.drawable.ic_dialog_alert);
                        ab.setTitle(getString(R.string.RS_RESET_SITE_CONFIRM));
                        ab.setMessage(getString(R.string.RS_RESET_SITE_CONFIRM_MESSAGE));
                        ab.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Confirming puts the site back to Register, saves the repository,
                                // then reloads the name-sorted list into the adapter so the rows
                                // match the stored state.
                                site.setTfaState(TwoFactorAuthenticator.TfaState.Register.value());

                                SiteRepository.getInstance().save(TwoFactorAuthenticationActivity.this);

                                final List<SiteInfo> items = new ArrayList<>();
                                items.addAll(SiteRepository.getInstance().getSites(SiteSortOrder.SortField.NAME, true));

                                adapter.filterItems(items);
                                adapter.notifyDataSetChanged();

                                dialog.dismiss();
                            }
                        });
                        ab.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });

                        return ab.create();
                    }
                };
                dm.show(factory);
            }
        });

        // Added as a list header, so it scrolls with the rows instead of staying fixed.
        deviceNameView = new HeaderTextView(this);
        deviceNameView.setBackgroundColor(ColorResolver.getColor(11212100));
        deviceNameView.getText().setTextColor(ColorResolver.getColor(11212110));
        deviceNameView.getText().setText(String.format("%s : %s", getString(R.string.RS_DEVICE_NAME), AppSession.getInstance().getDeviceName()));
        deviceNameView.setVisibility(View.VISIBLE);
        this.listView.addHeaderView(deviceNameView);

        this.listView.setAdapter(this.adapter);

        setTitle(getString(R.string.RS_TFA));

        // Not cancelable, so the user cannot dismiss it while a connect or TFA request is in
        // progress.
        this.progressDialog = new ProgressDialog(TwoFactorAuthenticationActivity.this);
        this.progressDialog.setMessage(getString(R.string.RS_PLEASE_WAIT_A_FEW_SECONDS));
        this.progressDialog.setCancelable(false);

        this.authenticator = new TwoFactorAuthenticator();
        this.authenticator.setListener(TwoFactorAuthenticationActivity.this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // cleanup(), run by super.onDestroy(), has already released the authenticator.
        if (this.authenticator == null) {
            return;
        }

        // The listener is detached first, so callbacks from a session that is closing no longer
        // post messages to this activity.
        this.authenticator.setListener(null);

        if (this.authenticator.isConnecting() || this.authenticator.isConnected()) {
            this.authenticator.disconnect();
        }

        this.authenticator.release();
        this.authenticator = null;
    }

    @Override
    protected void cleanup()
    {
        // Same teardown as onDestroy: detach, disconnect if a session is active, release, then
        // null the field, which tells onDestroy there is nothing left to do.
        this.authenticator.setListener(null);

        if (this.authenticator.isConnecting() || this.authenticator.isConnected()) {
            this.authenticator.disconnect();
        }

        this.authenticator.release();
        this.authenticator = null;

        // The activity's own authenticator is torn down before the superclass cleanup runs.
        super.cleanup();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The superclass sees every item first, and its return value is passed back unchanged,
        // even for the refresh item.
        final boolean result = super.onOptionsItemSelected(item);

        switch (item.getItemId())
        {
            case MENU_REFRESH:
            {
                // onScanStep redraws the rows as each site's support flag changes. onScanClosed
                // runs after the dialog is dismissed and reloads the name-sorted list into the
                // adapter.
                this.scanningDialog = new ScanningDialog(this, new ScanningListener() {
                    @Override
                    public void onScanStep() {
                        adapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onScanClosed() {
                        final List<SiteInfo> sites = new ArrayList<>();
                        sites.addAll(SiteRepository.getInstance().getSites(SiteSortOrder.SortField.NAME, true));
                        adapter.filterItems(sites);
                        adapter.notifyDataSetChanged();
                    }
                });
                this.scanningDialog.setCanceledOnTouchOutside(false);
                this.scanningDialog.show();
            }
            break;
        }

        return result;
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Persists TFA state and support flags changed on this screen whenever it leaves the
        // foreground.
        SiteRepository.getInstance().save(TwoFactorAuthenticationActivity.this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared first, so each prepare adds the refresh item exactly once.
        menu.clear();

        menu.add(Menu.NONE, MENU_REFRESH, 0, getString(R.string.RS_REFRESH));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {

        super.onResume();

        this.deviceNameView.getText().setText(
                String.format("%s : %s", getString(R.string.RS_DEVICE_NAME), AppSession.getInstance().getDeviceName()));
    }

    /**
     * Callbacks from ScanningDialog back to the activity. The dialog calls onScanStep through
     * runOnUiThread and calls onScanClosed from its dismiss listener.
     */
    private interface ScanningListener {
        void onScanStep();

        void onScanClosed();
    }

    /**
     * Scans the sites one by one. The head of sites is the site being scanned, and onScanFinished
     * removes it and starts the next. A dismissal tears down the scanner, saves the repository and
     * notifies the listener.
     */
    private class ScanningDialog extends ProgressDialog implements RScannerListener
    {
        private RScanner scanner = null;
        /**
         * Queue of sites still to scan. It is synchronized on wherever it is read or changed,
         * because scanner callbacks and the back key both touch it.
         */
        private List<SiteInfo> sites = null;
        /**
         * Site count at the start, used as the denominator of the progress text.
         */
        private int totalCount = 0;
        private ScanningListener listener = null;

        public ScanningDialog(Context context, ScanningListener listener) {
            super(context);
            this.listener = listener;

            this.scanner = new RScanner();
            this.scanner.setListener(ScanningDialog.this);

            setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    // The listener is detached before release, so no scanner callback reaches a
                    // dialog that is already closed.
                    ScanningDialog.this.scanner.setListener(null);
                    ScanningDialog.this.scanner.release();

                    // Stores the support flags that the scan set on the sites.
                    SiteRepository.getInstance().save(getContext());

                    ScanningDialog.this.listener.onScanClosed();
                }
            });
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();

            // Emptying the queue makes the next onScanFinished find no site, so it dismisses
            // instead of starting another scan.
            synchronized (this.sites)
            {
                this.sites.clear();
            }

            if (this.scanner.isScanning())
            {
                this.scanner.cancel();
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        @Override
        public void show() {

            // With no sites there is nothing to scan, so a toast is shown instead and the dialog
            // never opens.
            this.sites = SiteRepository.getInstance().getSites();
            if (this.sites.isEmpty())
            {
                Toast.makeText(getContext(), R.string.RS_NO_SITE_EXISTS, Toast.LENGTH_SHORT).show();
                return;
            }

            final SiteInfo site = this.sites.get(0);
            this.totalCount = this.sites.size();

            super.show();

            // Positions count from 1; with three sites the first message reads as the first site's
            // name followed by (1/3).
            setMessage(String.format("%s (%d/%d)", site.getName(), 1, this.totalCount));

            final RScanInfo info = new RScanInfo();
            info.setTarget(site.getConnectionType(), site.getAddress(), site.getPort());

            // The scan runs on a new thread so show returns at once, and the scanner reports back
            // through this dialog's listener methods.
            new Thread() {
                public void run() {
                    ScanningDialog.this.scanner.scan(info);
                }
            }.start();

        }

        @Override
        public void onDeviceAuthenticated(boolean result, RDeviceInfo deviceInfo) {
        }

        @Override
        public void onDeviceScanned(int index, RDeviceInfo deviceInfo) {

            // Each device result updates the head of the queue, which is the site whose scan is
            // running.
            synchronized (this.sites)
            {
                final SiteInfo site = this.sites.get(0);
                site.setTfaSupported(deviceInfo.isTfaSupported());
            }

            // Scanner callbacks come from the scan thread, so the adapter redraw is moved to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onScanStep();
                }
            });
        }

        @Override
        public void onScanFinished(int result, int newFoundCount) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    SiteInfo site = null;
                    int index = 0;

                    // Drops the site just scanned, then takes the next one, if any, together with
                    // its 1-based position.
                    synchronized (sites)
                    {
                        if (sites.isEmpty() == false)
                        {
                            sites.remove(0);
                        }

                        if (sites.isEmpty() == false)
                        {
                            site = sites.get(0);
                            // With totalCount 3, after the first removal two sites remain, so
                            // index = 3 - 2 + 1 = 2.
                            index = totalCount - sites.size() + 1;
                        }
                    }

                    // No next site means every site was scanned or the queue was cleared by the
                    // back key. Dismissing then runs the dismiss listener's teardown.
                    if (site == null)
                    {
                        ScanningDialog.this.dismiss();
                    }
                    else
                    {
                        setMessage(String.format("%s (%d/%d)", site.getName(), index, totalCount));

                        final RScanInfo info = new RScanInfo();
                        info.setTarget(site.getConnectionType(), site.getAddress(), site.getPort());

                        new Thread() {
                            public void run() {
                                // The previous scan's connection is closed before the next target
                                // is scanned, all on a new thread.
                                ScanningDialog.this.scanner.disconnect();
                                ScanningDialog.this.scanner.scan(info);
                            }
                        }.start();
                    }
                }
            });

        }

        @Override
        public void onScanProgress(int percent, int totalFound) {
        }
    }

}
