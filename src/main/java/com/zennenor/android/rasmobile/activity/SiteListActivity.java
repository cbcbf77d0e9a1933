/*
 * Shows the stored list of remote sites, lets the user add, edit, delete, sort, import and open
 * sites, and routes each launch request to live view or search. onCreate loads the site and group
 * repositories, builds the layout and turns the START_TYPE extra into at most one deferred
 * pendingAction. The screen listener's onReady later runs that action along with the notice check,
 * and the pendingTasks queue is drained one task at a time through runNextPending. Child screens
 * are opened for a result, and onActivityResult reloads both repositories and refreshes the
 * adapter and header so the list matches storage. In NSOK mode the list is replaced by the
 * logged-in user's devices, and login is required first.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.AppFeatures;
import com.zennenor.android.rasmobile.activity.dialog.DeviceSelectDialog;
import com.zennenor.android.rasmobile.activity.dialog.DialogHelper;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.dialog.InstalledAppDialog;
import com.zennenor.android.rasmobile.activity.dialog.MissingAppDialog;
import com.zennenor.android.rasmobile.activity.dialog.TwoFactorVerifyDialog;
import com.zennenor.android.rasmobile.activity.listener.ScreenEventListener;
import com.zennenor.android.rasmobile.activity.site.SiteListAdapter;
import com.zennenor.android.rasmobile.activity.site.SiteListHeader;
import com.zennenor.android.rasmobile.activity.site.SiteTitleBar;
import com.zennenor.android.rasmobile.activity.smartfilter.CopyrightView;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.data.AppSession;
import com.zennenor.android.rasmobile.data.DeviceEntry;
import com.zennenor.android.rasmobile.data.HostInfo;
import com.zennenor.android.rasmobile.data.LaunchRequest;
import com.zennenor.android.rasmobile.data.PushMessageStore;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteImporter;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.zennenor.android.rasmobile.data.SiteSortOrder;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.redx.NsokManager;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator;
import com.zennenor.android.rasmobile.util.CodePageHelper;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.ScreenUtil;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.RIRASExportData;
import com.zennenor.android.redx.RNSOKDeviceInfo;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.REncryptor;
import com.revo.android.revomobile.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class SiteListActivity extends MessageBaseActivity {
	private static String TAG = "SiteListActivity";
	/**
	 * Points at the live instance: set in onCreate after the pending tasks are built and cleared
	 * again in onDestroy.
	 */
	private static SiteListActivity current = null;

	public RelativeLayout banner;
	TwoFactorVerifyDialog verifyDialog;
	InstalledAppDialog installedAppDialog;
	MissingAppDialog missingAppDialog;

	private SiteTitleBar titleBar = null;
	private SiteListHeader siteListHeader = null;
	private SiteListAdapter siteAdapter = null;

	/**
	 * Decides what the next header toggle sorts by: true sorts by name, false by favorite. It is
	 * passed to the adapter when the adapter is created, and set to false after a name sort or a
	 * registration change.
	 */
	private boolean nameSortMode = true;
	/**
	 * At most one deferred start action, chosen in onCreate from START_TYPE. onReady runs it once
	 * and then sets it to null.
	 */
	private Runnable pendingAction = null;
	/**
	 * FIFO of startup steps, filled once by buildPendingTasks. runNextPending takes and runs one
	 * task per call.
	 */
	private List<Runnable> pendingTasks = null;

	/**
	 * screenBlocked is set true by onBlocked and false by onUnblocked, so a true value suppresses
	 * the notice. noticeShown stops a second launch until onReset or onActivityResult clears it.
	 */
	private class NoticeGate {
		boolean screenBlocked = false;
		boolean noticeShown = false;
		/**
		 * Launches the notice screen only when the session enables notices, the screen is not
		 * blocked and no notice is already open. noticeShown is set before the launch, so calls
		 * from both onResume and onReady start at most one notice screen.
		 */
		public boolean tryShowNotice() {
			if (!AppSession.getInstance().isNoticeEnabled())
				return false;
			if (screenBlocked == false && noticeShown == false) {
				noticeShown = true;
				Intent intent = new Intent(SiteListActivity.this, NoticeImageActivity.class);
				SiteListActivity.this.startActivityForResult(intent, R.id.LAUNCH_NOTICE_IMAGE);

				return true;
			}

			return false;
		}
	}
	private NoticeGate noticeGate = new NoticeGate();

	/**
	 * Captured in onCreate in NSOK mode. When true, the watch and search permission checks treat
	 * the user as access level 1 and do not read the user's level.
	 */
	private boolean nsokConnected = false;
	
	/**
	 * Handles the title bar buttons. The event, setup and TFA buttons open child screens for a
	 * result, so returning from them goes through onActivityResult and reloads the list.
	 */
	private SiteTitleBar.TitleListener titleBarListener = new SiteTitleBar.TitleListener() {
		@Override
		public void onEventClick() {
			Intent list = new Intent(SiteListActivity.this, PushMessageActivity.class);
			startActivityForResult(list, R.id.LAUNCH_PUSHMESSAGE);
		}
		@Override
		public void onSetupClick() {
			Intent settings = new Intent(SiteListActivity.this, SettingsActivity.class);
			startActivityForResult(settings, R.id.LAUNCH_SETTINGS);
		}
		@Override
		public void onLogoClick() {
			CopyrightView copyrightView = new CopyrightView(SiteListActivity.this);

			AlertDialog.Builder adb = new AlertDialog.Builder(SiteListActivity.this);
			adb.setTitle(getString(R.string.RS_COPYRIGHT));
			adb.setView(copyrightView);
			adb.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog ad = adb.create();
			ad.show();
		}
		@Override
		public void onMenuClick() {
			// Built through DialogManager's factory, which creates the dialog when it is shown.
			// Choosing Add goes through the same path as the options menu, and choosing Delete
			// opens the delete screen.
			DialogManager.getInstance().show(new DialogManager.DialogFactory() {
				@Override
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
				public Dialog createDialog() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SiteListActivity.this);
					builder.setTitle(SiteListActivity.this.getString(R.string.RS_MENU));

					final String[] items = new String[2];
					items[0] = SiteListActivity.this.getString(R.string.RS_ADD);
					items[1] = SiteListActivity.this.getString(R.string.RS_DELETE);
					builder.setSingleChoiceItems(items, 2, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(SiteListActivity.this, items[which], Toast.LENGTH_SHORT).show();

							if (which == 0)
								showAddSiteMenu();
							else {
								Intent list = new Intent(SiteListActivity.this, DeleteSiteActivity.class);
								startActivityForResult(list, R.id.LAUNCH_DELETESITE);
							}

							dialog.dismiss();
						}
					});

					builder.setNegativeButton(SiteListActivity.this.getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					if (DeviceUtil.isJellyBeanMr1OrLater()) {
						builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
							}
						});
					}

					return builder.create();
				}
			});
		}
		@Override
		public void onTfaClick() {
			Intent list = new Intent(SiteListActivity.this, TwoFactorAuthenticationActivity.class);
			startActivityForResult(list, R.id.LAUNCH_PUSHMESSAGE);
		}
	};

	/**
	 * Connects the list header's sort controls to the adapter. Both callbacks do nothing until
	 * buildLayout has created the adapter.
	 */
	private SiteListHeader.SortListener sortListener = new SiteListHeader.SortListener() {
		@Override
		public void onSortByName(boolean ascending) {
			// Always sorts by name. Because it sets nameSortMode to false, the next toggle
			// switches to favorite order.
			if (siteAdapter != null) {
				nameSortMode = false;
				siteAdapter.sort(SiteSortOrder.SortField.NAME, ascending);
			}
		}
		@Override
		public void onToggleSort(boolean ascending) {
			if (siteAdapter != null) {
				if (nameSortMode) {
					nameSortMode = false;
					siteAdapter.sort(SiteSortOrder.SortField.NAME, ascending);
				}
				else {
					nameSortMode = true;
					siteAdapter.sort(SiteSortOrder.SortField.FAVORITE, ascending);
				}
			}
		}
	};

	/**
	 * Handles commands raised from list rows. The bundle carries the row's site key and host type,
	 * and the event number chooses the action.
	 */
	private SiteListAdapter.OnCommandListener siteAdapterListener = new SiteListAdapter.OnCommandListener() {
		@Override
		public void onCommand(int event, Bundle bundle) {
			switch (event) {
			// edit site
			case 11211514: {
				Bundle args = new Bundle();
				args.putInt("SITE_INFO_TYPE", 1);
				args.putString("SITE_INFO_SITEKEY", bundle.getString("SITE_INFO_SITEKEY"));

				Intent editSite = null;
				
				// With site groups supported, a row whose host type is DEVICE opens the
				// single-site editor and any other host type opens the group editor.
				// SITE_INFO_TYPE 1 tells the editor to load the existing site named by the key.
				if (AppFeatures.AppSettings.supportsSiteGroups() == true) {
					if (bundle.getString("HOST_INFO_TYPE").equalsIgnoreCase(HostInfo.HostType.DEVICE.name()) == true) {
						editSite = new Intent(SiteListActivity.this, SiteInfoActivity.class);
					}
					else {
						editSite = new Intent(SiteListActivity.this, SiteGroupInfoActivity.class);
					}
					
					
				}
				else {
					editSite = new Intent(SiteListActivity.this, SiteInfoActivity.class);
				}

				editSite.putExtras(args);
				startActivityForResult(editSite, R.id.LAUNCH_SITEINFO);
				break;
			}
			// watch
			case 11211511: {
				// In NSOK mode only access level 3 is refused for live view. For example, level 2
				// passes here but still needs the search check below to reach search.
				if (AppFeatures.DisplayFeatures.isNsokMode() == true)
				{
					int authLevel;

					if (nsokConnected == false)
					{
						authLevel = NsokManager.getInstance().getUser().getAuthLevel();
					}
					else
					{
						authLevel = 1;
					}

					if (authLevel == 3)
					{
						AlertDialog.Builder msgBox = new AlertDialog.Builder(SiteListActivity.this);
						msgBox.setTitle("감시 접속 실패");
						msgBox.setMessage("해당 기능에 접근 불가한 유저입니다.");
						msgBox.setPositiveButton(R.string.RS_OK, null);
						msgBox.show();

						break;
					}
				}

				Bundle args = new Bundle();
				args.putString("SITE_INFO_SITEKEY", bundle.getString("SITE_INFO_SITEKEY"));
				args.putString("HOST_INFO_TYPE", bundle.getString("HOST_INFO_TYPE"));

				Intent watchActivity = new Intent(SiteListActivity.this, WatchActivity.class);
				watchActivity.putExtras(args);
				startActivityForResult(watchActivity, R.id.LAUNCH_WATCH);

				break;
			}
			// search
			case 11211512: {
				int authLevel = 0;
				
				if(AppFeatures.DisplayFeatures.isNsokMode() == true)
				{
					if(nsokConnected == false)
					{
						authLevel = NsokManager.getInstance().getUser().getAuthLevel();
					}
					else
					{
						authLevel = 1;
					}
					
					
					// Search is stricter than watch: only levels 1 and 2 pass. A value such as 0
					// or 3 shows the refusal box and opens nothing.
					if( (authLevel != 1) && (authLevel != 2) )
					{
						AlertDialog.Builder msgBox = new AlertDialog.Builder(SiteListActivity.this);
						msgBox.setTitle("검색 접속 실패");
						msgBox.setMessage("해당 기능에 접근 불가한 유저입니다.");
						msgBox.setPositiveButton(R.string.RS_OK, null);
						msgBox.show();
						
						break;
					}
					
				}
				
				Bundle args = new Bundle();
				args.putString("SITE_INFO_SITEKEY", bundle.getString("SITE_INFO_SITEKEY"));
				args.putString("HOST_INFO_TYPE", bundle.getString("HOST_INFO_TYPE"));
					
				Intent searchActivity = new Intent(SiteListActivity.this, SearchActivity.class);
				searchActivity.putExtras(args);
				startActivityForResult(searchActivity, R.id.LAUNCH_SEARCH);

				break;
			}
			// registration changed
			case 11211416: {
				// Both repositories are written at once so a changed registration and the groups
				// that refer to it stay in step on storage.
				SiteRepository.getInstance().save(SiteListActivity.this);
				SiteGroupRepository.getInstance().save(SiteListActivity.this);

				nameSortMode = false;
				break;
			}
			// IoT device
			case 11211419: {
				Bundle iotBundle = new Bundle();
				iotBundle.putString("SITE_INFO_SITEKEY", bundle.getString("SITE_INFO_SITEKEY"));
				iotBundle.putString("HOST_INFO_TYPE", bundle.getString("HOST_INFO_TYPE"));

				// Opened without a request code, so closing it does not trigger onActivityResult
				// and the list is not reloaded.
				final Intent iotDialogActivity = new Intent(SiteListActivity.this, iotDialogActivity.class);
				iotDialogActivity.putExtras(iotBundle);
				startActivity(iotDialogActivity);
				break;
			}
			}

			if (event == 11211416) {
				nameSortMode = false;
			}
		}
	};

	/**
	 * Shows a blocking notice with three buttons stacked under the message in a scroll view.
	 * Continue and do-not-show-again both advance the pendingTasks queue, while Exit leaves the
	 * screen instead. isExit chooses which session warning flag is switched off.
	 */
	private void showContinueDialog(String title, String msg, boolean isExit) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);

		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentParams.setMargins(ScreenUtil.dpToPx(6.f), 0, 0, 0);

		LinearLayout layout = new LinearLayout(this);

		TextView viewContent = new TextView(this);
		viewContent.setText(msg);
		viewContent.setLayoutParams(contentParams);

		LinearLayout.LayoutParams continueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		continueParams.setMargins(0, ScreenUtil.dpToPx(6.f), 0, 0);

		Button continueButton = new Button(this);
		continueButton.setText(getString(R.string.RS_CONTINUE));
		continueButton.setLayoutParams(continueParams);

		LinearLayout.LayoutParams doNotShowAgainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		Button doNotShowAgainButton = new Button(this);
		doNotShowAgainButton.setText(getString(R.string.RS_DO_NOT_SHOW_AGAIN));
		doNotShowAgainButton.setLayoutParams(doNotShowAgainParams);

		LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		exitParams.setMargins(0, ScreenUtil.dpToPx(12.f), 0, 0);

		Button exitButton = new Button(this);
		exitButton.setText(getString(R.string.RS_EXIT));
		exitButton.setLayoutParams(exitParams);

		layout.addView(viewContent);
		layout.addView(continueButton);
		layout.addView(doNotShowAgainButton);
		layout.addView(exitButton);
		layout.setOrientation(LinearLayout.VERTICAL);

		ScrollView sc = new ScrollView(this);
		sc.addView(layout);
		sc.setHorizontalScrollBarEnabled(false);

		adb.setView(sc);
		// Back and outside touches cannot close it, because the queue only advances through the
		// buttons. Without that guard the remaining startup tasks would never run.
		adb.setCancelable(false);
		final AlertDialog ad = adb.create();

		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ad.dismiss();

				runNextPending();
			}
		});

		doNotShowAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ad.dismiss();

				// The choice is saved straight away, so buildPendingTasks will not queue this
				// warning on a later start.
				if (isExit)
					AppSession.getInstance().setExitWarningEnabled(false);
				else
					AppSession.getInstance().setDataWarningEnabled(false);

				AppSession.getInstance().save(SiteListActivity.this);

				runNextPending();
			}
		});

		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ad.dismiss();

				// Leaves through the normal back handling, and no further pending tasks run.
				SiteListActivity.this.onBackPressed();
			}
		});

		ad.setTitle(title);
		ad.setCanceledOnTouchOutside(false);
		ad.show();
	}

	/**
	 * Filters decrypted devices into a selection dialog, then appends the chosen ones to the site
	 * repository and saves it. The list, header and session are updated only after the user
	 * confirms a selection.
	 */
	private void importDevices(RDeviceInfo[] devices) {

		ArrayList<DeviceEntry> deviceInfos = new ArrayList<DeviceEntry>();

		// Counts only the devices that are kept, so entries are numbered 0, 1, 2 without gaps. For
		// example, types [0 with host "a.local.", 1, 0 with host "b"] give entry 0 for the type 1
		// device and entry 1 for "b".
		int idx = 0;
		for (RDeviceInfo iter : devices) {
			// Type 1 is always kept. Type 0 is kept unless its host name ends in ".local.", and
			// every other type is dropped.
			if (iter.getType() == 1
					|| (iter.getType() == 0 && !iter.getHostName().toString().endsWith(".local.")))
				deviceInfos.add(new DeviceEntry(idx++, iter));
		}

		DeviceSelectDialog deviceListDialog = new DeviceSelectDialog(this, deviceInfos);
		deviceListDialog.setCancelable(false);
		// The selection is added rather than replacing the stored sites, and the repository is
		// saved before the adapter refresh reads from it.
		deviceListDialog.setOnSelectListener(new DeviceSelectDialog.OnSelectListener() {
			@Override
			public void onSelected(ArrayList<DeviceEntry> selectedDevices) {
				ArrayList<SiteInfo> siteInfos = new ArrayList<SiteInfo>();
				for (DeviceEntry iter : selectedDevices) {
					SiteInfo info = iter.toSiteInfo();

					siteInfos.add(info);
				}

				SiteRepository.getInstance().addSites(siteInfos);
				SiteRepository.getInstance().save(SiteListActivity.this);

				siteAdapter.refresh(true);
				siteListHeader.refresh();

				AppSession.getInstance().save(SiteListActivity.this);
			}
		});

		deviceListDialog.show();
	}

    /**
     * Asks PackageManager for the package, and treats NameNotFoundException as not installed.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
	
	private void buildPendingTasks() {
		// Runs only once per instance: a later call keeps the queue as it is, including tasks that
		// were already taken.
		if (pendingTasks != null)
			return;

		pendingTasks = new ArrayList<Runnable>();

		// Queued first, so the data warning appears before the empty-list hint. When both apply,
		// the hint's toast shows only after the user presses Continue or do-not-show-again.
		if (AppSession.getInstance().isDataWarningEnabled() == true && AppFeatures.DisplayFeatures.hidesDataWarning() == false) {
			pendingTasks.add(new Runnable() {
				@Override
				public void run() {
					showContinueDialog(SiteListActivity.this.getString(R.string.RS_DATA_USAGE_WARNING_TITLE), AppFeatures.Texts.getDataUsageWarning(), false);
				}
			});
		}
		// In NSOK mode onCreate has already replaced the repository contents, so this count is the
		// user's device count.
		if (SiteRepository.getInstance().getCount() == 0) {
			pendingTasks.add(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SiteListActivity.this, SiteListActivity.this.getString(R.string.RS_PRESS_MENU_KEY_TO_ADD_A_SITE), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * When groups are supported and the repository allows another group, the user picks between a
	 * device and a layout. Otherwise the single-site editor opens directly. SITE_INFO_TYPE 0 asks
	 * either editor for a new entry.
	 */
	private void showAddSiteMenu() {
		if (AppFeatures.AppSettings.supportsSiteGroups() == true && SiteRepository.getInstance().canAddGroup()) {
			DialogManager.getInstance().show(new DialogManager.DialogFactory() {
				@Override
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
				public Dialog createDialog() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SiteListActivity.this);
						builder.setTitle(SiteListActivity.this.getString(R.string.RS_MENU));

						final String[] items = new String[2];
						items[0] = SiteListActivity.this.getString(R.string.RS_DEVICE);
						items[1] = SiteListActivity.this.getString(R.string.RS_LAYOUT);
						builder.setSingleChoiceItems(items, 2, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Toast.makeText(SiteListActivity.this, items[which], Toast.LENGTH_SHORT).show();

								Bundle args = new Bundle();
								args.putInt("SITE_INFO_TYPE", 0);

								Intent addSite = null;

								if (which == 0)
									addSite = new Intent(SiteListActivity.this, SiteInfoActivity.class);
								else
									addSite = new Intent(SiteListActivity.this, SiteGroupInfoActivity.class);

								addSite.putExtras(args);
								startActivityForResult(addSite, R.id.LAUNCH_SITE);

								dialog.dismiss();
							}
						});

						builder.setNegativeButton(SiteListActivity.this.getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

						if (DeviceUtil.isJellyBeanMr1OrLater()) {
							builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
								}
							});
						}

					return builder.create();
				}
			});
		}
		else {
			Bundle args = new Bundle();
			args.putInt("SITE_INFO_TYPE", 0);

			Intent addSite = new Intent(this, com.zennenor.android.rasmobile.activity.SiteInfoActivity.class);
			addSite.putExtras(args);
			startActivityForResult(addSite, R.id.LAUNCH_SITE);
		}
	}

	@Override
	public void handleMessage(int event, Bundle data) {
		switch(event)
		{
			// push enabled
			case 908531225:
			{
				titleBar.setPushOn(true);
				siteAdapter.refresh(true);
				
				break;
			}
		}
	}

	/**
	 * Reads a file from the app's private storage, parses it with SiteImporter and asks whether to
	 * add to or replace the stored sites. Read errors are only printed, so a missing or empty file
	 * ends quietly at the length check with no dialog.
	 */
	public void importSiteFile(String fileName) {
		String loadedString = "";

		try {
			FileInputStream fileInputStream = openFileInput(fileName);
			BufferedReader in = new BufferedReader(
					new FileReader(fileInputStream.getFD()));
			// Lines are joined without separators, so the parser receives the whole file as one
			// string.
			do {
				String line = in.readLine();

				if (line == null)
					break;

				loadedString += line;

			} while (true);

			in.close();
			fileInputStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (loadedString.length() == 0) {
			Log.d(TAG, "loadedString has 0 length");
			return;
		}

		boolean importFailed = false;
		String errorTitle = "", errorMessage = "";

		SiteImporter.Result importedData = null;
		try {
			importedData = SiteImporter.parse(loadedString);

		} catch (IOException e) {
			importFailed = true;
			e.printStackTrace();

			errorTitle = "I/O Failure";
			errorMessage = e.toString();

		} catch (JSONException e) {
			importFailed = true;
			e.printStackTrace();

			errorTitle = "Parsing failure";
			errorMessage = e.toString();

		} catch (SiteImporter.UnknownVersionException e) {
			importFailed = true;
			e.printStackTrace();

			errorTitle = "Unknown version";
			errorMessage = "The file cannot be imported";
		}

		// Parsing can return without throwing and still give no site list, which is treated as a
		// failure too.
		if (importedData == null || importedData.sites == null) {
			Log.d(TAG, "siteInfos is null or has 0 size");
			importFailed = true;
		}

		if (importFailed) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(errorTitle);
			adb.setMessage(errorMessage);
			adb.setPositiveButton(getString(R.string.RS_OK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog ad = adb.create();
			ad.show();

			return;
		}

		// Damaged entries are logged one by one and counted in a toast, for example "3 of the
		// sites can not be imported.", while the readable sites go on to the choice dialog.
		if (importedData != null && !importedData.damagedSites.isEmpty()) {
			for (SiteInfo iter : importedData.damagedSites) {
				Log.e(TAG, "[Damaged info] name = " + iter.getName() + ", address = " + iter.getAddress());
			}

			Toast.makeText(this, String.valueOf(importedData.damagedSites.size()) + " of the sites can not be imported.", Toast.LENGTH_SHORT).show();
		}

		final ArrayList<SiteInfo> siteInfos = importedData.sites;
		final String key = importedData.key;
		final int type = importedData.type;

		DialogHelper.showChoiceDialog(this, new DialogHelper.OnChoiceListener() {
			@Override
			public void onChoice(int index) {
				// Index 0 appends and 1 replaces. Any other index returns before anything is
				// saved, so the repository and session are left unchanged.
				switch (index) {
				case 0:
					SiteRepository.getInstance().addSites(siteInfos);
					break;

				case 1:
					SiteRepository.getInstance().replaceSites(siteInfos);
					break;

				default:
					return;
				}

				SiteRepository.getInstance().save(SiteListActivity.this);

				siteAdapter.refresh(true);
				siteListHeader.refresh();

				// The key and type that came with the file are kept in the session and written in
				// the same save.
				AppSession.getInstance().setImportedKey(key, type);
				AppSession.getInstance().save(SiteListActivity.this);
			}
		});
	}

	/**
	 * Asks for a password, decrypts the export file at the given name under the app's files
	 * directory, and hands the devices to importDevices when decryption reports 0. Non-zero
	 * results show a toast instead.
	 */
	public void importEncryptedFile(String fileName) {
		String filePath = getFilesDir().getAbsolutePath() + "/" + fileName;

		LinearLayout container = new LinearLayout(this);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		final EditText passwordField = new EditText(this);
		passwordField.setSingleLine();
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordField.setText("");

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		passwordField.setLayoutParams(params);
		passwordField.requestFocus();
		params.setMargins(ScreenUtil.dpToPx(6.f), ScreenUtil.dpToPx(0.0f), ScreenUtil.dpToPx(6.0f), ScreenUtil.dpToPx(0.0f));

		container.addView(passwordField);

		DialogManager.getInstance().show(new DialogManager.DialogFactory() {
			@Override
			public Dialog createDialog() {
				AlertDialog.Builder builder = new AlertDialog.Builder(SiteListActivity.this);
				builder.setTitle(getString(R.string.RS_RAS_DATA_IMPORT_ENTER_PASSWORD));
				builder.setView(container);
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password = passwordField.getText().toString();
						// The whole decrypt runs inside the OK click handler, before the keyboard
						// is hidden.
						RIRASExportData entity = REncryptor.decryptExportFile(filePath, password);

						String deviceInfoResult = "";
						for (int i = 0; i < entity._devices.length; i++) {
							deviceInfoResult += entity._devices[i].toString() + "\n";
						}

						if (entity._result == 0) {
							importDevices(entity._devices);
						} else {
							int messageId = 0;
							// The results -2 and -5 mean a wrong password and 1 means no data.
							// Anything else is a load failure, and the raw code is appended to the
							// toast, for example "... (-5)".
							switch (entity._result) {
								case -2:
								case -5:
									messageId =  R.string.RS_RAS_DATA_IMPORT_PASSWORD_NOT_MATCHED;
									break;
								case 1:
									messageId = R.string.RS_RAS_DATA_IMPORT_NO_DATA;
									break;
								default:
									messageId = R.string.RS_RAS_DATA_IMPORT_FAILED_TO_LOAD_FILE;
									break;
							}

							String text = SiteListActivity.this.getString(messageId) + " (" + entity._result + ")";
							Toast.makeText(SiteListActivity.this, text, Toast.LENGTH_SHORT).show();
						}

						// This runs on a Timer thread 400 ms later, after the dialog has closed,
						// to hide the keyboard opened for the password field. Each of these tasks
						// cancels its timer, so the timer's thread ends with it.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							public void run() {
								timer.cancel();
								InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								inputMgr.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
							}
						}, 400);
					}
				});
				builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							public void run() {
								timer.cancel();
								InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								inputMgr.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
							}
						}, 400);

						dialog.dismiss();
					}
				});

				// Runs 300 ms after the dialog is built, to toggle the soft keyboard for the
				// password field. The task cancels its own timer, so that thread ends with it.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					public void run() {
						timer.cancel();
						InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (inputMgr != null) {
							inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					}
				}, 300);

				return builder.create();
			}
		});
		// Shows the dialog that was queued through the factory straight away.
		DialogManager.getInstance().showPending();
	}

	/**
	 * Picks the title icon by feature: the screen icon wins over the list icon, and the add/edit
	 * icon is the fallback.
	 */
	@Override
	protected int getTitleIcon()
	{
		if (AppFeatures.DisplayFeatures.usesScreenTitle())
			return R.drawable.common_title_screen;
		else if (AppFeatures.DisplayFeatures.usesListTitle())
			return R.drawable.common_title_list;
		else
			return R.drawable.common_title_addedit;
	}

	/**
	 * Keeps the title bar in a field because onResume, onStart and handleMessage later update its
	 * push and TFA state.
	 */
	@Override
	protected ViewGroup createTitleView()
	{
		titleBar = new SiteTitleBar(this, titleBarListener);
		return titleBar;
	}

	@Override
	public void registerMessages()
	{
		// This code must match the case in handleMessage and the one in unregisterMessages.
		registerMessage(908531225);
	}

	/**
	 * Uses the same code as registerMessages.
	 */
	@Override
	protected void unregisterMessages()
	{
		unregisterMessage(908531225);
	}

	/**
	 * Runs whenever a child screen opened for a result returns. It reloads both repositories from
	 * storage and refreshes the adapter, fully unless the child was live view or search, and then
	 * clears any temporal site request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		boolean needRefresh = false;
		
		// Returning from the notice screen keeps noticeShown true. Any other returning child
		// clears it, so the next onResume may show the notice again.
		if (AppFeatures.AppSettings.supportsNoticeImage())
		{
			this.noticeGate.noticeShown = (requestCode == R.id.LAUNCH_NOTICE_IMAGE);
		}

		switch (requestCode) {
		case R.id.LAUNCH_WATCH:
		case R.id.LAUNCH_SEARCH: {
			AlertDialog.Builder msgBox;
			
			if (resultCode == 11218126) { // WatchActivity's auto-logout result
				msgBox = new AlertDialog.Builder(SiteListActivity.this);
				msgBox.setTitle(getString(R.string.RS_AUTOLOGOUT_DISCONNECTED_MESSAGE));
				msgBox.setPositiveButton(getString(R.string.RS_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				msgBox.create().show();
			}
			else if (resultCode == 11218127) { // SearchActivity's auto-logout result
				msgBox = new AlertDialog.Builder(SiteListActivity.this);
				msgBox.setTitle(getString(R.string.RS_AUTOLOGOUT_DISCONNECTED_MESSAGE));
				msgBox.setPositiveButton(getString(R.string.RS_OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				msgBox.create().show();
			}
			break;
		}
		// In NSOK mode, a settings screen that returns OK after logging the user out sends the
		// user to the login screen and finishes this one before any reload. Otherwise the case
		// falls through to default and requests a full refresh.
		case R.id.LAUNCH_SETTINGS:
		{
			if (AppFeatures.DisplayFeatures.isNsokMode())
			{
				if(NsokManager.getInstance().isLoggedIn() == false && resultCode == Activity.RESULT_OK)
				{
					Intent startNSOKLogin = new Intent(this, NSOKLoginActivity.class);
					startActivity(startNSOKLogin);
					finish();
					return;
				}
			}
		}
		default: {
			needRefresh = true;
			break;
		}
		}

		// The adapter refresh after this reads from the reloaded repositories, so this order keeps
		// the list in step with storage.
		SiteRepository.getInstance().load(this);
		SiteGroupRepository.getInstance().load(this);

		siteAdapter.refresh(needRefresh);
		siteListHeader.refresh();

		// A consumed temporal request is cleared so it cannot trigger again on a later start.
		if (TemporalSiteInfo.getInstance().getRequestType() != TemporalSiteInfo.RequestType.EMPTY)
			TemporalSiteInfo.getInstance().clear();
	}

	/**
	 * Sets up the screen in a fixed order: the NSOK login gate, then the repositories, pending
	 * tasks and layout. Next it chooses the start action from the START_TYPE extra and installs
	 * the screen and reset listeners, and the companion app check comes last and can show one of
	 * its dialogs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(AppFeatures.DisplayFeatures.isNsokMode() == true)
		{
			// Without a login the screen finishes at once and nothing below runs, so no layout or
			// listeners are built.
			if(NsokManager.getInstance().isLoggedIn() == false)
			{
				Intent startNSOKLogin = new Intent(this, NSOKLoginActivity.class);
				startActivity(startNSOKLogin);
				finish();
				return;
			}
			else
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}			
		}

		initActionBar();

		if (!DeviceUtil.supportsTabletUi()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		SiteRepository.getInstance().load(this);
		SiteGroupRepository.getInstance().load(this);
		
		// In NSOK mode the stored list is cleared and rebuilt from the user's devices while the
		// connection is down. When connected it stays empty, and it is saved either way so storage
		// matches.
		if(AppFeatures.DisplayFeatures.isNsokMode() == true)
		{
			SiteRepository.getInstance().clear();

			nsokConnected = NsokManager.getInstance().isConnected();
			
			if(nsokConnected == false)
			{
				RNSOKDeviceInfo[] devices = NsokManager.getInstance().getUser().getDevices();
				
				
				SiteInfo site;
				
				// Each device becomes a site from its name, id, password, address, FEN flag, watch
				// port and token. The three -1 values and false are passed unchanged for every
				// device.
				for(int i = 0; i < devices.length; i++)
				{
					site = SiteInfo.create(devices[i]._name.toString(), 
												devices[i]._id.toString(), 
												devices[i]._password.toString(), 
												devices[i]._ipAddress.toString(), 
												"", 
												devices[i]._isUseFEN, 
												devices[i]._watchPort, 
												-1, 
												-1, 
												-1, 
												false, 
												devices[i]._token.toString());
					
					SiteRepository.getInstance().addSite(site);
				}
			}
			
			SiteRepository.getInstance().save(this);
				
			// Created before buildLayout, because the NSOK layout adds this banner to its bottom
			// bar.
			banner = new RelativeLayout(this);
			banner.setBackgroundResource(R.drawable.banner);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			banner.setLayoutParams(params);
			banner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
		}

		// Must run after the NSOK rebuild, since the empty-list hint depends on the final site
		// count.
		buildPendingTasks();

		current = this;

		// Also creates the adapter and header that the listeners and later callbacks use.
		buildLayout();

		// An intent without extras starts as START_TYPE 0, so the queued startup tasks still run.
		Bundle bundle = this.getIntent().getExtras() != null ? this.getIntent().getExtras() : new Bundle();
		if (bundle != null) {
			// 1 imports a file, 2 handles a temporal site request and 3 a client launch link. Any
			// other value, including the 0 of an intent with no extras, opens a named site or
			// starts the pending task queue.
			switch (bundle.getInt("START_TYPE")) {
			case 1: {
				String filePath = bundle.getString("EXPORT_SETUP_PATH");
				if (filePath.length() > 0) {
					pendingAction = new Runnable() {
						@Override
						public void run() {
							// Files ending in ".dat" go to the password-protected import, and
							// every other file to the plain site import. Either runs only once the
							// screen reports ready.
							if (filePath.endsWith(".dat"))
								importEncryptedFile(filePath);
							else
								importSiteFile(filePath);
						}
					};
				}

				break;
			}
			case 2: {
				// A register request opens the site editor with SITE_INFO_TYPE 2 straight away,
				// unless the link was marked invalid, which only shows a toast.
				if (TemporalSiteInfo.getInstance().getRequestType() == TemporalSiteInfo.RequestType.REGISTER) {
					if (TemporalSiteInfo.getInstance().isInvalidLink() == true) {
						Toast.makeText(this, R.string.RS_INVALID_WEB_LINK,
								Toast.LENGTH_SHORT).show();
						break;
					}

					Bundle args = new Bundle();
					args.putInt("SITE_INFO_TYPE", 2);

					Intent addSite = new Intent(this, SiteInfoActivity.class);
					addSite.putExtras(args);
					startActivityForResult(addSite, R.id.LAUNCH_SITE);

				} else {
					// Watch and search requests use the fixed key "##TEMPORARY##" with the
					// TEMPORAL_DEVICE host type and are deferred to onReady. Any other request
					// type sets no action.
					Bundle args = new Bundle();
					args.putString("SITE_INFO_SITEKEY", "##TEMPORARY##");
					args.putString("HOST_INFO_TYPE",
							HostInfo.HostType.TEMPORAL_DEVICE.name());
					args.putInt("INITIAL_CAMERA", TemporalSiteInfo
							.getInstance().getInitialCamera());

					if (TemporalSiteInfo.getInstance().getRequestType() == TemporalSiteInfo.RequestType.WATCH) {
						args.putInt("INITIAL_LAYOUT",
								TemporalSiteInfo.getInstance().getInitialLayout());

						final Intent watchActivity = new Intent(this,
								WatchActivity.class);
						watchActivity.putExtras(args);

						pendingAction = new Runnable() {
							@Override
							public void run() {
								startActivityForResult(watchActivity,
										R.id.LAUNCH_WATCH);
							}
						};
					} else if (TemporalSiteInfo.getInstance().getRequestType() == TemporalSiteInfo.RequestType.SEARCH) {
						final Intent searchActivity = new Intent(this,
								SearchActivity.class);
						searchActivity.putExtras(args);

						pendingAction = new Runnable() {
							@Override
							public void run() {
								startActivityForResult(searchActivity,
										R.id.LAUNCH_SEARCH);
							}
						};
					}
				}

				break;
			}
			case 3: {
				// A stored launch error is shown once as a numbered toast and then reset to
				// DEFAULT, so the same error is not shown on a later start and no screen opens
				// this time.
				if (LaunchRequest.launchResult != LaunchRequest.LaunchResult.DEFAULT) {
					String err;
					if (LaunchRequest.launchResult == LaunchRequest.LaunchResult.IPADDRESS
							|| LaunchRequest.launchResult == LaunchRequest.LaunchResult.PORT) {
						err = "g2client link error 21";
					} else if (LaunchRequest.launchResult == LaunchRequest.LaunchResult.FEN) {
						err = "g2client link error 22";
					} else if (LaunchRequest.launchResult == LaunchRequest.LaunchResult.SESSION) {
						err = "g2client link error 11";
					} else if (LaunchRequest.launchResult == LaunchRequest.LaunchResult.PROTOCAL) {
						err = "g2client link error 12";
					} else if (LaunchRequest.launchResult == LaunchRequest.LaunchResult.PARSING) {
						err = "g2client link error 13";
					} else if (LaunchRequest.launchResult == LaunchRequest.LaunchResult.NO_REG) {
						err = "g2client link error 201";
					} else {
						err = "g2client link error Unknown";
					}

					Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
					LaunchRequest.launchResult = LaunchRequest.LaunchResult.DEFAULT;
					break;
				}

				// The parcelable supplies the site name used as the key, the channel used as the
				// initial camera and, for search, the time fields.
				LaunchRequest g2ClientSiteInfo = getIntent()
						.getExtras()
						.getParcelable("g2ClientSiteInfo");

				Bundle args = new Bundle();
				args.putString("SITE_INFO_SITEKEY", g2ClientSiteInfo.getSiteName());
				args.putString("HOST_INFO_TYPE",
						HostInfo.HostType.G2CLIENT_URI.name());
				args.putInt("INITIAL_CAMERA", g2ClientSiteInfo.getChannel());
				args.putInt("INITIAL_LAYOUT", -1);

				// mode 0 opens live view and 1 opens search. Any other value sets no pending
				// action, so nothing opens.
				if (LaunchRequest.mode == 0) {
					args.putInt("INITIAL_LAYOUT", 0);
					final Intent watchActivity = new Intent(this,
							WatchActivity.class);
					watchActivity.putExtras(args);

					pendingAction = new Runnable() {
						@Override
						public void run() {
							startActivityForResult(watchActivity,
									R.id.LAUNCH_WATCH);
						}
					};
				} else if (LaunchRequest.mode == 1) {
					// Reads the start time from fixed positions in the time string: characters 0–3
					// are the year, 4–5 the month, 6–7 the day, 8–9 the hour, 10–11 the minute and
					// 12–13 the second. A string that is too short or not numeric throws and is
					// caught below.
					RDateTime dateTime = new RDateTime();
					boolean useDateTime = true;
					try {
						int hour = Integer.parseInt(g2ClientSiteInfo.getTime().substring(8, 10));
						int min = Integer.parseInt(g2ClientSiteInfo.getTime().substring(10, 12));
						int sec = Integer.parseInt(g2ClientSiteInfo.getTime().substring(12, 14));
						int year = Integer.parseInt(g2ClientSiteInfo.getTime().substring(0,4));
						int month = Integer.parseInt(g2ClientSiteInfo.getTime().substring(4, 6));
						int day = Integer.parseInt(g2ClientSiteInfo.getTime().substring(6, 8));
						Calendar c = Calendar.getInstance();
						// Calendar months start at 0, so one is subtracted here and added back
						// when the date is copied out. With a timestamp of "90", 14:30:00 becomes
						// 14:28:30, and Calendar carries the subtraction across midnight or a
						// month boundary when needed.
						c.set(year, month - 1, day, hour, min, sec);
						// getTimestamp() is a number of seconds that is subtracted from the
						// parsed time.
						c.add(Calendar.SECOND, -Integer.parseInt(g2ClientSiteInfo.getTimestamp()));

						RDate date = new RDate();

						date.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
						dateTime.setDate(date);

						RTime time = new RTime();
						time.set(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
						dateTime.setTime(time);

						// Compares the year, then the month, then the day of today against the
						// adjusted date. Only a later day rejects the time, so a time later today
						// is still passed on.
						Date currTime = Calendar.getInstance().getTime();

						SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
						SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.getDefault());
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd", Locale.getDefault());

						// the requested date lies after today
						if (Integer.parseInt(yearFormat.format(currTime)) < dateTime.getDate().getYear()
								|| (Integer.parseInt(yearFormat.format(currTime)) == dateTime.getDate().getYear()
								&& (Integer.parseInt(monthFormat.format(currTime)) < dateTime.getDate().getMonth()
								|| (Integer.parseInt(monthFormat.format(currTime)) == dateTime.getDate().getMonth()
								&& Integer.parseInt(dateFormat.format(currTime)) < dateTime.getDate().getDay())))) {
							useDateTime = false;

						}
					} catch (Exception e) {
						// Any failure while parsing or comparing drops the time but still opens
						// search, just without DATE_TIME.
						useDateTime = false;
					}

					args.putInt("INITIAL_LAYOUT", 0);
					if (useDateTime) {
						args.putParcelable("DATE_TIME",
								dateTime);
					}

					final Intent searchActivity = new Intent(this,
							SearchActivity.class);
					searchActivity.putExtras(args);

					pendingAction = new Runnable() {
						@Override
						public void run() {
							startActivityForResult(searchActivity,
									R.id.LAUNCH_SEARCH);
						}
					};
				}

				break;
			}
			default: {
				// Missing extras read as null and 0, so without WATCH_SITENAME the screen starts
				// the pending task queue instead of opening live view.
				final String siteName = bundle.getString("WATCH_SITENAME");
				final int watchCamera = bundle.getInt("WATCH_CAMERA");
				final int backwardDestination = bundle.getInt("BACKWARD_ACTIVITY_DESTINATION");
				
				if (siteName != null) {

					pendingAction = new Runnable() {
						@Override
						public void run() {
							Bundle args = new Bundle();
							args.putString("SITE_INFO_SITEKEY", siteName);
							args.putInt("INITIAL_CAMERA", watchCamera);
							args.putInt("INITIAL_LAYOUT", 0);
							args.putString("HOST_INFO_TYPE",
									HostInfo.HostType.DEVICE.name());
							args.putInt("BACKWARD_ACTIVITY_DESTINATION", backwardDestination);
							
							final Intent watchActivity = new Intent(
									SiteListActivity.this, WatchActivity.class);
							watchActivity.putExtras(args);
							startActivityForResult(watchActivity,
									R.id.LAUNCH_WATCH);
						}
					};
				} else {
					// Starts the queue from onReady. Each continue dialog then advances it by
					// calling runNextPending again.
					pendingAction = new Runnable() {
						@Override
						public void run() {
							runNextPending();
						}
					};
				}

				break;
			}
			}
		}

		// The base activity reports blocked, unblocked and ready states. Blocking only gates the
		// notice, while readiness also releases the deferred start action.
		super.setScreenEventListener(new ScreenEventListener() {
			@Override
			public void onUnblocked() {
				noticeGate.screenBlocked = false;
			}

			@Override
			public void onBlocked() {
				noticeGate.screenBlocked = true;
			}

			@Override
			public void onReady() {
				// The notice is tried before the start action runs, so both may launch one after
				// the other.
				noticeGate.tryShowNotice();

				if (pendingAction != null) {
					pendingAction.run();
					pendingAction = null;
				}
			}
		});

		// A reset lets the notice be shown again.
		super.setResetListener(new BaseActivity.ResetListener() {
			@Override
			public void onReset() {
				noticeGate.noticeShown = false;
			}
		});
		
		// The dialogs used below are created in buildLayout under this same flag, so they exist
		// whenever this branch runs.
		if (AppFeatures.AppSettings.checksCompanionApp()) {
			if (!isPackageInstalled(MissingAppDialog.COMPANION_PACKAGE)) {
				if (missingAppDialog.isShowing() == false) {
					missingAppDialog.show();
				}
			} else {
				// The first site still in the Verify state shows the verification dialog and
				// returns, so the installed-app dialog is skipped that time.
				for (SiteInfo siteInfo : SiteRepository.getInstance().getSites()) {
					TwoFactorAuthenticator.TfaState tfaState = TwoFactorAuthenticator.TfaState.fromValue(siteInfo.getTfaState());
					if (tfaState == TwoFactorAuthenticator.TfaState.Verify) {
						verifyDialog.show();
						return;
					}
				}
				if (installedAppDialog.isShowing() == false) {
					installedAppDialog.show();
				}
			}
		}
	}

	/**
	 * Closes the NSOK connection, clears the static instance and saves both repositories as the
	 * screen goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (AppFeatures.DisplayFeatures.isNsokMode())
		{
			NsokManager.getInstance().close();
		}
		
		releaseActionBar();

		current = null;

		SiteRepository.getInstance().save(this);
		SiteGroupRepository.getInstance().save(this);
	}

	/**
	 * Handles the same add and delete actions that the title bar menu offers. Other items go to
	 * the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.AddSite: {
			showAddSiteMenu();
			return true;
		}

		case R.id.DeleteSite: {
			Intent list = new Intent(this, DeleteSiteActivity.class);
			startActivityForResult(list, R.id.LAUNCH_DELETESITE);
			return true;
		}

		default: {
			return super.onOptionsItemSelected(item);
		}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false when the feature is off means no options menu is shown.
		if (!AppFeatures.AppSettings.usesOptionsMenu())
			return false;

		menu.clear();

		menu.add(Menu.NONE, R.id.AddSite, Menu.NONE, R.string.RS_NEW_SITE).setIcon(
				R.drawable.common_menu_newsite);

		// Delete is offered only when at least one site is stored.
		if (SiteRepository.getInstance().hasSites())
			menu.add(Menu.NONE, R.id.DeleteSite, Menu.NONE, R.string.RS_DELETE_SITE).setIcon(
					R.drawable.common_menu_deletesite);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Brings the session and title bar up to date on every resume, then refreshes the list without
	 * a full reload and tries the notice.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Session values are filled from the core only when absent, so an id already stored is
		// kept. The single save below writes any values that were filled in.
		if (!AppSession.getInstance().hasTwoFactorId())
			AppSession.getInstance().setTwoFactorId(RCore.getInstance().getTwoFactorId());

		if (AppSession.getInstance().hasTwoFactorId() == true && titleBar.isTfaButtonShown() == false)
			titleBar.showTfaButton();

		if (AppSession.getInstance().hasCoreToken() == false)
			AppSession.getInstance().setCoreToken(RCore.getInstance().getCoreToken());

		AppSession.getInstance().save(this);

		// The push indicator is lit whenever at least one stored push message exists.
		boolean pushOn = (PushMessageStore.getInstance().getCount() > 0);
		titleBar.setPushOn(pushOn);

		siteAdapter.refresh(false);
		siteListHeader.refresh();

		noticeGate.tryShowNotice();
	}

	/**
	 * Updates the push indicator and the list before the base class starts the screen.
	 */
	@Override
	public void onStart() {
		boolean pushOn = (PushMessageStore.getInstance().getCount() > 0);
		titleBar.setPushOn(pushOn);

		siteAdapter.refresh(false);
		siteListHeader.refresh();
		
		super.onStart();
	}

	/**
	 * Builds one of two layouts. NSOK mode uses a relative layout with the header at the top, the
	 * banner bar at the bottom and the list between them. Otherwise a vertical linear layout holds
	 * the header and list, optionally over a centred logo. Both create the adapter with the
	 * favorite field and the current nameSortMode.
	 */
	@SuppressLint("NewApi")
	protected void buildLayout() {
		CodePageHelper.setLocale(Locale.getDefault());

		if (AppFeatures.DisplayFeatures.isNsokMode()) {			
			RelativeLayout rootLayout = new RelativeLayout(this);
			
			rootLayout.setId(R.id.idc_root);
			rootLayout.setBackgroundColor(ColorResolver
					.getColor(11211300));
			
			setContentView(rootLayout);
			
			siteListHeader = new SiteListHeader(this, sortListener);
			// The relative rules further down refer to this id to place the list under the header.
			siteListHeader.setId(View.generateViewId());
			
			rootLayout.addView(siteListHeader, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			
			RelativeLayout bannerLayout = new RelativeLayout(this);
			bannerLayout.setBackgroundColor(Color.rgb(247, 247, 247));
			bannerLayout.setId(View.generateViewId());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			bannerLayout.setLayoutParams(layoutParams);
			
			// Adds the banner that onCreate made, so onCreate must create it before calling here.
			bannerLayout.addView(banner);
			rootLayout.addView(bannerLayout);
			
			siteAdapter = new SiteListAdapter(this, siteAdapterListener, SiteSortOrder.SortField.FAVORITE, nameSortMode);
			ListView listView = new ListView(this);
			listView.setAdapter(siteAdapter);
			listView.setDivider(getResources().getDrawable(R.drawable.mint_list_divider));
			listView.setDividerHeight(2);
			if(AppFeatures.DisplayFeatures.hasLogoBackground())
				listView.setBackgroundColor(Color.TRANSPARENT);	
			else
				listView.setBackgroundColor(ColorResolver
						.getColor(11211300));
			
			RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			
			// The two rules keep the list between the header and the banner bar, so neither one
			// covers the rows.
			listLayoutParams.addRule(RelativeLayout.BELOW, siteListHeader.getId());
			listLayoutParams.addRule(RelativeLayout.ABOVE, bannerLayout.getId());
			
			rootLayout.addView(listView, listLayoutParams);
		}
		else {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setId(R.id.idc_root);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			// With a logo background the logo sits centred in a relative layout, and the
			// transparent linear layout and list are stacked over it.
			if(AppFeatures.DisplayFeatures.hasLogoBackground())
			{						
				RelativeLayout imageLayout = new RelativeLayout(this);
				
				imageLayout.setBackgroundColor(ColorResolver
						.getColor(11211300));
				setContentView(imageLayout);
				
				RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT); 
				
				ImageView image = new ImageView(this);
				image.setImageResource(R.drawable.company_logo);
				image.setLayoutParams(layoutParam);
				
				
				
				imageLayout.addView(image);
				
				RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				
				linearParams.setMargins(0, 0, 0, 0);
				linearParams.addRule(RelativeLayout.CENTER_IN_PARENT); 
								
				linearLayout.setBackgroundColor(Color.TRANSPARENT);
				linearLayout.setLayoutParams(linearParams);
								
				imageLayout.addView(linearLayout);
			}
			else
			{
				linearLayout.setBackgroundColor(ColorResolver
						.getColor(11211300));
				setContentView(linearLayout);
				
			}
						
			
			siteListHeader = new SiteListHeader(this, sortListener);
			siteListHeader.setId(View.generateViewId());
			
			linearLayout.addView(siteListHeader, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			siteAdapter = new SiteListAdapter(this, siteAdapterListener, SiteSortOrder.SortField.FAVORITE, nameSortMode);
			ListView listView = new ListView(this);
			listView.setAdapter(siteAdapter);
			listView.setDivider(getResources().getDrawable(R.drawable.mint_list_divider));
			listView.setDividerHeight(2);
			if(AppFeatures.DisplayFeatures.hasLogoBackground())
				listView.setBackgroundColor(Color.TRANSPARENT);	
			else
				listView.setBackgroundColor(ColorResolver
						.getColor(11211300));
			linearLayout.addView(listView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

		}
		
		// Sets the initial push indicator here when push is enabled. onStart and onResume set it
		// again from the same count.
		if (AppFeatures.AppSettings.isPushEnabled()) {
			boolean pushOn = (PushMessageStore.getInstance().getCount() > 0);
			
			titleBar.setPushOn(pushOn);
		}
		
		// These dialogs exist only with this feature. onCreate uses them only under the same
		// check.
		if (AppFeatures.AppSettings.checksCompanionApp()) {
			verifyDialog = new TwoFactorVerifyDialog(this);
			installedAppDialog = new InstalledAppDialog(this);
			missingAppDialog = new MissingAppDialog(this);
		}
	}

	/**
	 * Returns false and does nothing when the queue was never built or is empty, otherwise runs
	 * the head task and returns true.
	 */
	public boolean runNextPending() {
		if (pendingTasks == null || pendingTasks.isEmpty())
			return false;

		// The task is removed before it runs, so a task that leads to another runNextPending call
		// moves on to the next task rather than repeating itself.
		Runnable task = pendingTasks.get(0);
		pendingTasks.remove(0);

		task.run();

		return true;
	}
}
