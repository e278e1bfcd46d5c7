/*
 * Hosts the main list of metered objects and routes each user action on them to dialogs, a reading
 * activity or the database. onCreate starts the ad SDK, runs the consent check that decides when
 * the banner loads, and binds a RecyclerView to a cursor from DBManager. Changes made through a
 * dialog or menu write through dbManager and then swap a fresh cursor into homeAdapter. The
 * dialogIsShown flag keeps a second fragment dialog from opening while one is up, and dialog
 * callbacks clear it. Backup import and export pass through storage-permission checks, and the
 * file picker's result restores the previous data when an import fails.
 */
package art.rinagu.meterbill;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.io.File;

public class MainActivity extends AppCompatActivity implements ObjectDialogFragment.ObjectDialogListener, ReadingDialogFrag.ReadingDialogListener, HomeAdapter.HomeAdapterListener, AboutDialogFrag.AboutDialogListener, GraphDialogFrag.GraphDialogListener {

	/**
	 * Menu entry for the object action dialog. The ArrayAdapter shows its text through toString,
	 * and getView places icon, a drawable resource id, to the left of that text. The Integer icon
	 * argument is unboxed, so passing null throws.
	 */
	public static class Item {
		public final String text;
		public final int icon;

		public Item(String text, Integer icon) {
			this.text = text;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Set before a fragment dialog is shown and cleared in the positive, negative, dismiss and
	 * need-tariff callbacks. While it is true, each show path returns without opening another
	 * dialog. Nothing else in this class clears it.
	 */
	private boolean dialogIsShown = false;

	private RecyclerView list;
	private HomeAdapter homeAdapter;

	private DBManager dbManager;

	private AdView mAdView;
	private ConsentInformation consentInformation;
	private ConsentForm consentForm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});
		mAdView = findViewById(R.id.adView);

		ConsentRequestParameters params = new ConsentRequestParameters
				.Builder()
				.build();

		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		// The success callback picks the ad path. With a consent form available, the form flow
		// decides when the banner loads; otherwise the banner loads at once. A failed update does
		// nothing, so no banner is requested in that case.
		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
					@Override
					public void onConsentInfoUpdateSuccess() {
					// The consent information state was updated.
					// You are now ready to check if a form is available.
						if (consentInformation.isConsentFormAvailable()) {
							loadForm();
						}
						else
						{
							loadBanner();
						}
					}
				},
				new ConsentInformation.OnConsentInfoUpdateFailureListener() {
					@Override
					public void onConsentInfoUpdateFailure(FormError formError) {
					}
				});

		list = findViewById(R.id.listView);

		// use a linear layout manager
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		list.setLayoutManager(layoutManager);

		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(list.getContext(), DividerItemDecoration.VERTICAL);
		list.addItemDecoration(dividerItemDecoration);

		dbManager = DBManager.getInstance(this);
		// The adapter is created only when the query returns a cursor. If it returns null,
		// homeAdapter stays null and the list gets no adapter.
		Cursor cursor = dbManager.selectObjects(0, 0);
		if (cursor != null) {
			homeAdapter = new HomeAdapter(this, cursor);
			homeAdapter.setListener(this);
			if (homeAdapter != null) {
				list.setAdapter(homeAdapter);
			}
		}
		FloatingActionButton fab = findViewById(R.id.fab);
		fab.setOnClickListener(view -> addObject());
	}

	/**
	 * Opens an object dialog without an arguments bundle, so no object_id reaches it, unlike
	 * editObject.
	 */
	private void addObject() {
		if (!dialogIsShown) {
			dialogIsShown = true;
			ObjectDialogFragment objectFragment = new ObjectDialogFragment();
			objectFragment.show(getSupportFragmentManager(), "myCustomAlert");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_import: {
				boolean permis = true;
				// Runtime read permission is asked for only from API 23 up to below API 33; on
				// other versions the import dialog opens directly. Request code 1 lets
				// onRequestPermissionsResult resume the import once permission is granted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
					if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
						permis = false;
					}
				}
				if (permis)
					showImportDialog();

				return true;
			}
			case R.id.action_export: {
				// Uses the same version window as import, with request code 2 for write
				// permission; outside that window exportBackup runs straight away.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
					boolean permis = true;
					if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						permis = false;
					}
					if (permis)
						exportBackup();
				} else
					exportBackup();

				return true;
			}
			case R.id.action_about: {
				if (!dialogIsShown) {
					dialogIsShown = true;
					AboutDialogFrag aboutFragment = new AboutDialogFrag();
					aboutFragment.show(getSupportFragmentManager(), "myCustomAlert");
				}

				return true;
			}
			case R.id.action_create_object: {
				addObject();
				return true;
			}

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The boolean result of exportCopy only chooses between the success and error message in the
	 * same info dialog.
	 */
	private void exportBackup() {
		ReserveCopy copy = new ReserveCopy(MainActivity.this);
		if (copy.exportCopy("")) {
			CommonFunc.showInfoAlertDialog(MainActivity.this, getString(R.string.reserv_copy), getString(R.string.reserv_copy_succ_mes));
		} else {
			CommonFunc.showInfoAlertDialog(MainActivity.this, getString(R.string.reserv_copy), getString(R.string.file_saved_err_mes));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request codes match those sent in onOptionsItemSelected: 2 resumes the export, 1 resumes
		// the import, and a denial shows a toast instead. An empty grantResults array is ignored.
		if ((requestCode == 2) && (grantResults.length > 0)) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				exportBackup();
			} else {
				Toast.makeText(MainActivity.this, getString(R.string.perm_denied2), Toast.LENGTH_LONG).show();
			}
		} else if ((requestCode == 1) && (grantResults.length > 0)) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showImportDialog();
			} else {
				Toast.makeText(MainActivity.this, getString(R.string.perm_denied3), Toast.LENGTH_LONG).show();
			}
		}
	}

	private void selectFile() {
		// Only text/plain documents that can be opened as streams are offered. The chosen URI is
		// handled by filePickResultLauncher.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("text/plain");
        filePickResultLauncher.launch(intent);
	}

	/**
	 * The object id goes into the fragment arguments under object_id. The fragment is built even
	 * when dialogIsShown blocks showing it.
	 */
	private void showReadingDialog(long obj_id) {
		Bundle bundle = new Bundle();
		bundle.putLong("object_id", obj_id);
		ReadingDialogFrag readingFragment = new ReadingDialogFrag();
		if (!dialogIsShown) {
			dialogIsShown = true;
			readingFragment.setArguments(bundle);
			readingFragment.show(getSupportFragmentManager(), "myCustomAlert");
		}
	}

	@Override
	public void onMenuButtonClick(long obj_id, String obj_title, String addr_title, int titlesCount) {
		showMenuDialog(obj_id, obj_title, addr_title, titlesCount);
	}

	@Override
	public void onReadButtonClick(long obj_id, String obj_title) {
		showReadingDialog(obj_id);
	}

	@Override
	public void onBillButtonClick(long obj_id, String obj_title, String addr_title) {
		addReadings(obj_id, obj_title, addr_title);
	}

	@Override
	public void onTarifButtonClick(long obj_id, String obj_title) {
		editObject(obj_id);
	}

	@Override
	public void onGraphButtonClick(long obj_id, String obj_title) {
		Bundle bundle = new Bundle();
		bundle.putLong("object_id", obj_id);
		GraphDialogFrag graphFragment = new GraphDialogFrag();

		if (!dialogIsShown) {
			dialogIsShown = true;
			graphFragment.setArguments(bundle);

			graphFragment.show(getSupportFragmentManager(), "myCustomAlert");
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, MyObject object, long obj_id) {
		// Отправляем данные в Activity
		dialogIsShown = false;
		// An obj_id of 0 marks a new object, so it is inserted; any other id updates that row. The
		// list is then requeried so the new or changed object appears.
		if (obj_id == 0) {
			dbManager.insertObject(object);
		} else {
			dbManager.updateObject(obj_id, object);
		}
		if (dialog != null) {
			dialog.dismiss();
		}

		Cursor cursor = dbManager.selectObjects(0, 0);
		homeAdapter.changeCursor(cursor);

		CommonFunc.showInfoAlertDialog(this, getString(R.string.read_saved_title), getString(R.string.obj_saved_mes));
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog)
	{
		dialogIsShown = false;
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	//ObjectDialogFragment interface
	@Override
	public void onDialogDismiss() {
		dialogIsShown = false;
	}

	@Override
	public void onReadDialogPositiveClick(@NonNull DialogFragment dialog, long[] titles, MyDate readDate, long obj_id, int period) {
		dialogIsShown = false;
		dbManager.insertReading(obj_id, titles, readDate);
		if (dialog != null) {
			dialog.dismiss();
		}
		CommonFunc.showInfoAlertDialog(this, getString(R.string.read_saved_title), getString(R.string.read_saved_mes));
	}

	@Override
	public void onReadDialogNegativeClick(DialogFragment dialog) {
		dialogIsShown = false;
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * The flag is cleared before editObject because editObject checks it itself; if it were left
	 * set, the object dialog would not open.
	 */
	@Override
	public void onReadDialogNeedTariffClick(DialogFragment dialog, long obj_id) {
		dialogIsShown = false;
		if (dialog != null) {
			dialog.dismiss();
		}
		editObject(obj_id);
	}

	@Override
	public void onReadDialogDismiss() {
		dialogIsShown = false;
	}

	private void editObject(long obj_id) {

		if (!dialogIsShown) {
			dialogIsShown = true;
			Bundle bundle = new Bundle();
			bundle.putLong("object_id", obj_id);
			ObjectDialogFragment objectFragment = new ObjectDialogFragment();
			objectFragment.setArguments(bundle);
			objectFragment.show(getSupportFragmentManager(), "myCustomAlert");
		}
	}

	/**
	 * Starts ReadingActivity rather than a dialog, so dialogIsShown is not touched. The extras
	 * object_id, obj_title and obj_addr carry the selection.
	 */
	private void addReadings(long obj_id, String obj_title, String addr_title) {
		Intent intent = new Intent(this, ReadingActivity.class);
		intent.putExtra("object_id", obj_id);
		intent.putExtra("obj_title", obj_title);
		intent.putExtra("obj_addr", addr_title);
		startActivity(intent);
	}

	/**
	 * Builds 4 + titlesCount entries, and the click handler maps positions by titlesCount. With
	 * titlesCount 1, the five rows are readings, calculation, tariffs, delete and copy, so
	 * position 3 deletes. With titlesCount 0, itemList[1] gets tariffs because titlesCount+1 is 1,
	 * so the four rows are readings, tariffs, delete and copy, and the handler sends 1 to
	 * editObject, 2 to delete and 3 to copy.
	 */
	private void showMenuDialog(final long obj_id, final String obj_title, String addr_title, int titlesCount) {

		final Item[] itemList = new Item[4+titlesCount];
		itemList[0] = new Item(getString(R.string.add_readings), R.drawable.ic_read);
		if (titlesCount == 1)
			itemList[1] = new Item(getString(R.string.calculation), R.drawable.ic_bills);
		itemList[titlesCount+1] = new Item(getString(R.string.add_tariffs), R.drawable.ic_meter);
		itemList[titlesCount+2] = new Item(getString(R.string.delete_title), R.drawable.ic_delete);
		itemList[titlesCount+3] = new Item(getString(R.string.copy_title), R.drawable.ic_copy);

		ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(this, android.R.layout.simple_list_item_1, android.R.id.text1, itemList) {

			public View getView(int position, View convertView, ViewGroup parent) {
				//Use super class to create the View
				View v = super.getView(position, convertView, parent);
				TextView tv = v.findViewById(android.R.id.text1);

				//Put the image on the TextView
				tv.setCompoundDrawablesWithIntrinsicBounds(itemList[position].icon, 0, 0, 0);

				//Add margin between image and text (support various screen densities)
				int drawablePadding = (int) (15 * getResources().getDisplayMetrics().density + 0.5f);
				// 15 dp is converted to pixels and rounded by adding 0.5 before the cast
				// truncates. At density 2.0 that gives 30.5, so the padding is 30 px.
				tv.setCompoundDrawablePadding(drawablePadding);

				return v;
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(obj_title)

				.setAdapter(adapter, (dialog, which) -> {
					// which is a row index, so the meaning of cases 1 to 3 depends on titlesCount
					// as laid out above. Case 4 can only come from the five-row menu.
					switch (which) {
						case 0:
							showReadingDialog(obj_id);
							break;
						case 1:
							if (titlesCount == 1)
								addReadings(obj_id, obj_title, addr_title);
							else
								editObject(obj_id);
							break;
						case 2:
							if (titlesCount == 1)
								editObject(obj_id);
							else {
								showDeleteDialog(obj_id);
							}
							break;
						case 3:
							if (titlesCount == 1)
								showDeleteDialog(obj_id);
							else
								copyObject(obj_id);
							break;
						case 4:
							copyObject(obj_id);
							break;
						default:
							break;
					}
				});

		// Show the AlertDialog
		builder.show();
	}

	/**
	 * Copies the row in the database and requeries so the copy shows up. Unlike delete, no
	 * confirmation is asked.
	 */
	private void copyObject(long obj_id) {
		dbManager.copyObject(obj_id);
		Cursor cursor = dbManager.selectObjects(0, 0);
		homeAdapter.changeCursor(cursor);
	}

	private void showDeleteDialog(long obj_id) {
		// ask the user if they want to delete the object
		// build an AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.delete_title));
		builder.setMessage(getString(R.string.are_you_sure_delete));

		// provide an OK button that deletes the object and refreshes the list
		builder.setPositiveButton(getString(android.R.string.yes),
				(dialog, which) -> {
					// Runs only on the yes button. The no button has a null listener, so that
					// choice just closes the dialog and nothing is deleted.
					dbManager.deleteObject(obj_id);
					Cursor cursor = dbManager.selectObjects(0, 0);
					homeAdapter.changeCursor(cursor);
				}
		);

		builder.setNegativeButton(getString(android.R.string.no), null);
		// present the dialog
		builder.setIcon(getDrawable(android.R.drawable.ic_dialog_alert)).show();
	}

	/**
	 * Import replaces the stored data, so a confirmation comes before the file picker. Yes opens
	 * selectFile.
	 */
	private void showImportDialog() {
		// ask the user if they want to import a backup
		// build an AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// display dialog with options
		builder.setTitle(getString(R.string.reserv_copy));
		builder.setMessage(getString(R.string.are_you_sure_import));

		// provide an OK button that opens the file picker
		builder.setPositiveButton(getString(android.R.string.yes),
				(dialog, which) -> selectFile()
		);

		builder.setNegativeButton(getString(android.R.string.no), null);

		// present the dialog
		builder.setIcon(getDrawable(android.R.drawable.ic_dialog_alert)).show();
	}

    /**
     * Registered as a field initializer, so it exists before the activity starts, which AndroidX
     * requires of registerForActivityResult.
     */
    ActivityResultLauncher<Intent> filePickResultLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // file stays empty and fName null until a URI is in hand. The restore step after
                // the try block depends on them, so it only runs once a snapshot path has been
                // built.
                String file = "";
                ReserveCopy copy = new ReserveCopy(MainActivity.this.getApplicationContext());
                File fName = null;

                if (result.getResultCode() ==  Activity.RESULT_OK) {
                    // There are no request codes
                    Intent data = result.getData();
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            try {
                                // Save the current data to a temporary file so it can be restored if the import fails
                                file = PathManager.getDiskCacheDir(MainActivity.this.getApplicationContext()) + PathManager.getRandomName(".txt");
                                fName = new File(file);
								copy.exportCopy(file);
                                if (copy.importCopy(uri)) {
                                    Toast.makeText(MainActivity.this, getString(R.string.reserv_copy_succ_mes2), Toast.LENGTH_SHORT).show();

                                    if (fName.exists()) {
                                        fName.delete();
                                    }

                                    Cursor cursor = dbManager.selectObjects(0, 0);
                                    homeAdapter.changeCursor(cursor);

                                    return;
                                }
                            }
                            catch (Exception ex)
                            {

                            }
                        }
                    }
                }
                // Reached on a cancelled pick, a missing URI, a false importCopy or any exception.
                // If a snapshot path was set, that file is imported back and then deleted. In
                // every one of these cases, including a plain cancel, the list is requeried and
                // the error toast is shown.
                if ((!file.isEmpty()) && (fName != null)) {
                    copy.importCopy(Uri.fromFile(fName));

                    if (fName.exists()) {
                        fName.delete();
                    }
                }
                Cursor cursor = dbManager.selectObjects(0, 0);
                homeAdapter.changeCursor(cursor);

                Toast.makeText(MainActivity.this, getString(R.string.reserv_copy_err_mes), Toast.LENGTH_SHORT).show();
            }
        }
    );

	//AboutDialogFrag interface
	@Override
	public void onAboutDialogNegativeClick(@NonNull DialogFragment dialog) {
		dialogIsShown = false;
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	//GraphDialogFrag interface
	@Override
	public void onGraphDialogDismiss(@NonNull DialogFragment dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialogIsShown = false;
	}

	/**
	 * Loads an ad into the layout's AdView. It is called when no form is available, when the form
	 * fails to load, when consent is not required, and after a dismissal that leaves consent
	 * OBTAINED.
	 */
	private void loadBanner() {
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);
	}

	/** Load a consent form. */
	public void loadForm() {

		// Loads a consent form. Must be called on the main thread.
		UserMessagingPlatform.loadConsentForm(
				this,
				new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
					@Override
					public void onConsentFormLoadSuccess(ConsentForm consentForm) {
						// Show the consent form.
						MainActivity.this.consentForm = consentForm;

						// The form is shown only while consent is REQUIRED. After a dismissal, the
						// banner loads if consent is OBTAINED, and loadForm runs again either way.
						// That second pass shows the form again only if consent is still REQUIRED;
						// otherwise it also calls loadBanner.
						if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
							consentForm.show(
									MainActivity.this,
									new ConsentForm.OnConsentFormDismissedListener() {
										@Override
										public void onConsentFormDismissed(@Nullable FormError formError) {
											// Handle dismissal by reloading form.
											if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
												loadBanner();
											}
											loadForm();
										}
									});
						}
						else {
							loadBanner();
						}
					}
				},
				new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
					@Override
					public void onConsentFormLoadFailure(FormError formError) {
						// Handle the error.
						loadBanner();
					}
				});
	}

}
