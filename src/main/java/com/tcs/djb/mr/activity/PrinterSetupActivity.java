/*
 * Lets the user find nearby Bluetooth devices and store the one they tap as the printer, in the
 * database and in AppContext. Tapping the search button runs startSearching, which shows a
 * progress dialog, starts a Search task and starts a 30-second timer. The task turns Bluetooth off
 * and back on, then starts discovery unless the shared isStopped flag was set meanwhile. The
 * broadcast receiver appends each new device to bluetoothDevicesList and its label to
 * detectedAdapter together, so a list row's position is the index of its device. A tap saves that
 * device and finishes with result 100; confirmed back or home finishes with -100.
 */
package com.tcs.djb.mr.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tcs.djb.mr.R;
import com.tcs.djb.mr.app.AppConfig;
import com.tcs.djb.mr.app.AppContext;
import com.tcs.djb.mr.db.DbTransactionManager;
import com.tcs.djb.mr.model.BluetoothDeviceDetails;
import com.tcs.djb.mr.util.CommonUtil;
import com.tcs.djb.mr.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This activity searches for Bluetooth devices and saves the selected one as the printer
 */
public class PrinterSetupActivity extends AppCompatActivity {

	/**
	 * Stays null until a Search task assigns the default adapter, so on the first search the
	 * clearing step in startSearching is skipped.
	 */
	BluetoothAdapter bluetoothAdapter = null;
	/**
	 * The device picked in the list, read from bluetoothDevicesList by row position.
	 */
	BluetoothDevice bluetoothDevice;
	
	/**
	 * Opened in onCreate, may be replaced by CommonUtil.reopenDb when a device is saved, and
	 * closed in onDestroy.
	 */
	DbTransactionManager dbTransactionManager;
	    
	/**
	 * Holds one "name\naddress" label per device, at the same index as the device in
	 * bluetoothDevicesList.
	 */
	ArrayAdapter<String> detectedAdapter;
	
	ListView lvDetectedDevices; 
	Button btnRefresh;
	
	ListItemClicked listItemClicked ;
	private ProgressDialog progressDialog;
	
	/**
	 * Set false by startSearching and true by stopSearch; Search reads it only after its ten
	 * seconds of sleeping, so a stop during that wait keeps discovery from starting. Being static,
	 * it is shared by every instance of this activity.
	 */
	static boolean isStopped ;
	
	ArrayList<BluetoothDevice> bluetoothDevicesList = null;
	/**
	 * Reset by startSearching and set by the receiver on any found broadcast, duplicates included;
	 * the timer's onFinish offers a retry only while it is false.
	 */
	boolean isFound = false;
	
	private String errorTitle;
	/**
	 * The 30-second search timer built by startTimer, cancelled by stopSearch.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Read from the "ADMIN" intent extra in onCreate; when true the action bar gets a different
	 * background.
	 */
	private boolean isAdmin;
	 
	/*
	 * Receiver for Broadcast Messages
	 * 
	 * Receive Broadcast Related to All Bluetooth Devices
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			Logger.begin();
			try {
				Message.obtain();
				String action = intent.getAction();
				 
				// Other actions are ignored, though onResume and Search register this receiver
				// only for ACTION_FOUND.
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					
					Toast.makeText(context, "Device Found", Toast.LENGTH_SHORT).show();

					BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					
					Logger.debug(""+bluetoothDevicesList);
					
					// With an empty list the device is added without checking for duplicates.
					if ( bluetoothDevicesList.size() < 1){
						// A device with no reported name is shown as "Name Not Available" with its
						// address on the second line.
						detectedAdapter.add((bluetoothDevice.getName()!=null?bluetoothDevice.getName():"Name Not Available")+"\n"+bluetoothDevice.getAddress());
						bluetoothDevicesList.add(bluetoothDevice);
						detectedAdapter.notifyDataSetChanged();
					}else{
						boolean isExisting = false;
						// Discovery can report the same device more than once, so devices are
						// matched by address; if a device is already at index 0, a second
						// broadcast for it sets isExisting and adds no second row.
						for (int i = 0; i < bluetoothDevicesList.size(); i++) {
							if(bluetoothDevice.getAddress().equals( bluetoothDevicesList.get(i).getAddress())){
								isExisting = true ;
							}								
						}
						if (!isExisting) {
							detectedAdapter.add((bluetoothDevice.getName()!=null?bluetoothDevice.getName():"Name Not Available")+"\n"+bluetoothDevice.getAddress());
							bluetoothDevicesList.add(bluetoothDevice);
							detectedAdapter.notifyDataSetChanged();	
						}						
					}
					
					Logger.debug("bluetoothAdapter.isDiscovering()>>"+bluetoothAdapter.isDiscovering());
					
					// Set for duplicates too, so any broadcast counts as a result for the timeout
					// check.
					isFound = true;
				}
			} catch (Exception e) {
				Logger.err(e);
			}
			Logger.end();
		}
	};
	
	/**
	 * Runs the Bluetooth restart and discovery start off the UI thread; the two five-second sleeps
	 * would block the screen if run on it.
	 */
	public class Search extends AsyncTask <Integer, Integer, Integer> {
		
		/* 
		 * Returns 1 when discovery was started, 0 when stopped or on error
		 */
		
		@Override
		protected Integer doInBackground(Integer... params) {
			Logger.begin();
			int result = 0;
			try {
				// The adapter is assigned on the worker thread and then read by the receiver, the
				// timer and stopSearch.
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
				// Bluetooth is switched off, given 5 s, switched on and given another 5 s, so
				// about 10 of the timer's 30 seconds pass before discovery starts; the isSuccess
				// values are only logged.
				boolean isSuccess = CommonUtil.offBluetooth(bluetoothAdapter);
				
				Logger.debug("Going to sleep for 5000 isSuccess>>"+isSuccess);
				Thread.sleep(5000);
				Logger.debug("Awake after 5000");
				
				isSuccess = CommonUtil.onBluetooth(bluetoothAdapter);
				
				Logger.debug("Going to sleep for 5000");
				Thread.sleep(5000);
				Logger.debug("Awake after 5000 isSuccess>>"+isSuccess);
				
				
				Logger.debug("isStopped>>"+isStopped);
				
				// A cancel or timeout during the sleeps has already called stopSearch, so
				// discovery is not started and the result stays 0.
				if (!isStopped) {
					Logger.debug("bluetoothAdapter.isDiscovering()>>"+bluetoothAdapter.isDiscovering());
					
					// The receiver is registered here only when discovery is not already running;
					// startDiscovery then delivers ACTION_FOUND broadcasts to it.
					if (!bluetoothAdapter.isDiscovering()) {
						IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
						registerReceiver(broadcastReceiver, intentFilter);
						bluetoothAdapter.startDiscovery();
					}
					result = 1;
				}
			 
				
				} catch (Exception e) {
					Logger.err(e);
					String error = (e.getLocalizedMessage() == null)?getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
					// The title ends with "[6.1." and the line numbers of the top four stack
					// frames joined by "<", for example "[6.1.120<95<80<40]".
					errorTitle = getResources().getString(R.string.title_error)+ " [6.1."+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";			    	
			    	// The dialog must be built on the UI thread, and doInBackground runs on a
			    	// worker thread.
			    	runOnUiThread(new Runnable() {
					@Override
					public void run() {
					new AlertDialog.Builder(PrinterSetupActivity.this)
					.setTitle(errorTitle)
					.setIcon(R.drawable.error)
					.setMessage(error)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
					}).show();
					}
					});
				}
			
			Logger.end();
			return result;
		}
		
		/**
		 * Only logs the 0 or 1 returned by doInBackground; the screen state is driven by the timer
		 * and the receiver.
		 */
		protected void onPostExecute(Integer result) {
			Logger.begin();
			try {
				super.onPostExecute(result);
				Logger.debug("result>>"+result);
			 } catch (Exception e) {
				 Logger.err(e);
			}
		    Logger.end();
		}
		
		protected void onPreExecute() {
		    Logger.begin();
		    try {
				super.onPreExecute();
			 } catch (Exception e) {
				 Logger.err(e);
			}
		    Logger.end();
		}
	} 

	@Override
	public void onBackPressed() {
		// Leaving asks for confirmation first; "no" closes the dialog and keeps the search screen
		// as it is.
		new AlertDialog.Builder(PrinterSetupActivity.this)
		.setTitle(R.string.title_confirm).setIcon(R.drawable.left)
		.setMessage(R.string.msg_back)
		.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// -100 tells the caller that no printer was chosen, against 100 set after
						// a successful selection.
						setResult(-100);
						PrinterSetupActivity.this.finish();
					}
				})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();		
	}

 
	/**
	 * On Create
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Logger.begin();
		try{
			super.onCreate(savedInstanceState);  
			setContentView(R.layout.activity_printer_setup);
		  
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);		
			
			// The database is opened and AppConfig filled before any other view setup.
			dbTransactionManager = new DbTransactionManager(getApplicationContext());
			dbTransactionManager.open();
	        AppConfig.populate(getApplicationContext(), dbTransactionManager);
	      
	        lvDetectedDevices = (ListView)findViewById(R.id.printer_setup_lv_detected_devices);
	        // Created here; the receiver, startSearching and the click listener all assume it is
	        // not null.
	        bluetoothDevicesList = new ArrayList<BluetoothDevice>();
	         
	        // The single-choice row layout gives each device a selectable row; the adapter starts
	        // empty and is filled only by the receiver.
	        detectedAdapter = new ArrayAdapter<String>(this,
	        		android.R.layout.simple_list_item_single_choice
	        		);
	        	
	        lvDetectedDevices.setAdapter( detectedAdapter);
	       
	        listItemClicked = new ListItemClicked();
	        
	        detectedAdapter.notifyDataSetChanged();
	          
	        btnRefresh = (Button) findViewById(R.id.printer_setup_btn_search);
			// The label reads "Searching ..." until stopSearch or the timer's onFinish sets it
			// back to the search text.
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Logger.debug("Searching ...");
					btnRefresh.setText("Searching ...");
					startSearching();
				}
			});	
			getSupportActionBar().setTitle(getResources().getString(R.string.header_printer_search));
			
			isAdmin = getIntent().getBooleanExtra("ADMIN", false);
			Logger.debug("isAdmin >>>"+isAdmin);
			if (isAdmin) {
				getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.attention));
			}
			 
		}catch( Exception e){
			Logger.err(e);
			String error = (e.getLocalizedMessage() == null)?getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
			// Same title format as in Search but with the "6.0." prefix, which marks errors on the
			// UI-thread paths.
			errorTitle = getResources().getString(R.string.title_error)+ " [6.0."+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";			    	
	    	new AlertDialog.Builder(this)
			.setTitle(errorTitle)
			.setIcon(R.drawable.error)
			.setMessage(error)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			}).show();
		}
		
		try {
			// The home button is shown only when AppContext returns a user; this block runs even
			// if the setup above failed.
			if ( AppContext.getUser(PrinterSetupActivity.this)!=null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.home);
			}
						
			
		} catch (Exception e) {
			Logger.err(e);
		}
		
		Logger.end();
		
    }
   

	@Override
	protected void onDestroy() {
		Logger.begin();
		try {
			// Stopping first dismisses the dialog, cancels the timer and discovery and unregisters
			// the receiver before the database is closed; any exception here is ignored.
			stopSearch();
			super.onDestroy();
			dbTransactionManager.close();
		} catch (Exception e) {
		}
		Logger.end();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			Logger.debug("onLowMemory is called>>" + "totalMemory>>"
					+ Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
					+ Runtime.getRuntime().maxMemory() + ">>freeMemory>>"
					+ Runtime.getRuntime().freeMemory());
			// Memory figures are logged before and after CommonUtil.freeMemory so their effect
			// shows in the log.
			CommonUtil.freeMemory();
			Logger.debug("After freeMemory>>" + "totalMemory>>"
					+ Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
					+ Runtime.getRuntime().maxMemory() + ">>freeMemory>>"
					+ Runtime.getRuntime().freeMemory());
		} catch (Exception e) {
			Logger.err(e);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home needs the same confirmation as back and sets the same -100 result.
		case android.R.id.home:
			new AlertDialog.Builder(PrinterSetupActivity.this)
			.setTitle(R.string.title_confirm).setIcon(R.drawable.left)
			.setMessage(R.string.msg_back_home)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(-100);
							PrinterSetupActivity.this.finish();
						}
					})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			         @Override
			         public void onClick(DialogInterface dialog, int which) {
			         }
			        }).show();
			
			break;

		default:
			return super.onOptionsItemSelected(item);
			 
		}
		// Reached only for the home item; the return of true marks the click as handled.
		return true;
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			// The receiver may already be unregistered by stopSearch, in which case
			// unregisterReceiver throws and the empty catch ignores it.
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) { 
		}
		Logger.end();
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Registration is paired with the unregister in onPause, so found broadcasts arrive
			// only while the screen is in the foreground.
			IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
	        registerReceiver(broadcastReceiver, intentFilter);
		} catch (Exception e) {
			Logger.err(e);
			String error = (e.getLocalizedMessage() == null)?getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
			errorTitle = getResources().getString(R.string.title_error)+ " [6.0."+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";			    	
	    	new AlertDialog.Builder(this)
			.setTitle(errorTitle)
			.setIcon(R.drawable.error)
			.setMessage(error)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			}).show();
		}
	}

	@Override
	protected void onStart() {
		Logger.begin();
		try {
			super.onStart(); 
			// The listener is attached on every start; it was created once in onCreate.
			lvDetectedDevices.setOnItemClickListener(listItemClicked);
			
		} catch (Exception e) {
			Logger.err(e);
			String error = (e.getLocalizedMessage() == null)?getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
			errorTitle = getResources().getString(R.string.title_error)+ " [6.0."+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";			    	
	    	new AlertDialog.Builder(this)
			.setTitle(errorTitle)
			.setIcon(R.drawable.error)
			.setMessage(error)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			}).show();
		}
		Logger.end();
	}

	/*
	 * List Item Clicked
	 * 
	 */
	class ListItemClicked implements AdapterView.OnItemClickListener{

		/**
		 * Saves the tapped device as the printer and closes the screen; on failure the row
		 * highlight is removed and the screen stays open.
		 */
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			Logger.begin();
			try {
							
				/*
				 * Set Selection
				 */
				view.setActivated(true);
				view.setBackground(getResources().getDrawable(R.drawable.textlayout));
				
				// The position indexes bluetoothDevicesList directly, which relies on the list and
				// the adapter being appended and cleared together.
				bluetoothDevice = bluetoothDevicesList.get(position);
				Logger.debug("bluetoothDevice>>"+bluetoothDevice.toString());
								
				BluetoothDeviceDetails bluetoothDeviceDetails = new BluetoothDeviceDetails() ;
				bluetoothDeviceDetails.setAddress(bluetoothDevice.getAddress());
				// The record is always stored with type "PRINTER".
				bluetoothDeviceDetails.setType("PRINTER");
								 			
				// The class, name and UUID calls are in their own try so that a failure there is
				// logged and the address and type are still saved.
				try {	
					// A missing class or UUID list is stored as "NA" and a missing name as "Name
					// Not Available"; the UUIDs are joined by Arrays.toString.
					bluetoothDeviceDetails.setBluetoothClass((bluetoothDevice.getBluetoothClass()==null)?"NA":bluetoothDevice.getBluetoothClass().toString());
					bluetoothDeviceDetails.setName((bluetoothDevice.getName()==null)?"Name Not Available":bluetoothDevice.getName());
					bluetoothDeviceDetails.setUuid((bluetoothDevice.getUuids()==null)?"NA":Arrays.toString(bluetoothDevice.getUuids()));
						
				} catch (Exception e) {
					Logger.err(e);
					
				}
				
				Logger.debug(""+bluetoothDeviceDetails);
				// The database handle is refreshed through CommonUtil.reopenDb before the insert
				// and is kept in the field for onDestroy.
				dbTransactionManager = CommonUtil.reopenDb(PrinterSetupActivity.this, dbTransactionManager );
				dbTransactionManager.insertBluetoothDeviceDetails(bluetoothDeviceDetails);
				// AppContext is reloaded from the database so later screens see the new printer
				// without a restart.
				AppContext.populateFromDb(dbTransactionManager);
				Logger.debug("AppContext.populateFromDb");
				
				// 100 tells the caller a printer was saved.
				setResult(100);
				PrinterSetupActivity.this.finish();
				Logger.debug("finished");
				
				
			} catch (NullPointerException e) {
				Logger.err(e);
				String error = getResources().getString(R.string.msg_printer_select_failed);
		    	errorTitle = getResources().getString(R.string.title_error)+ " [6.0."+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";			    	
		    	new AlertDialog.Builder(PrinterSetupActivity.this)
				.setTitle(errorTitle)
				.setIcon(R.drawable.error)
				.setMessage(error)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
				}).show();
				
				view.setBackground(null);
				
			} catch (Exception e) {
				Logger.err(e);
				String error = (e.getLocalizedMessage() == null)?getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
		    	errorTitle = getResources().getString(R.string.title_error)+ " [6.0."+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";			    	
		    	new AlertDialog.Builder(PrinterSetupActivity.this)
				.setTitle(errorTitle)
				.setIcon(R.drawable.error)
				.setMessage(error)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
				}).show();
				
				view.setBackground(null);
			}
			
			Logger.end();
		}
		 
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		try {
			Logger.debug("onTrimMemory is called>>"+level +">>"+ "totalMemory>>"
					+ Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
					+ Runtime.getRuntime().maxMemory() + ">>freeMemory>>"
					+ Runtime.getRuntime().freeMemory());

			// Same before-and-after memory logging as in onLowMemory, with the trim level added.
			CommonUtil.freeMemory();

			Logger.debug("After freeMemory>>" + "totalMemory>>"
					+ Runtime.getRuntime().totalMemory() + ">>maxMemory>>"
					+ Runtime.getRuntime().maxMemory() + ">>freeMemory>>"
					+ Runtime.getRuntime().freeMemory());
		} catch (Exception e) {
			Logger.err(e);
		}

	}
	
	private void startSearching(){
		Logger.begin();
		try {
			// Both flags are reset before the task starts, so a stop from an earlier search cannot
			// block this one.
			isStopped = false;
			isFound = false;
		
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog = new ProgressDialog(PrinterSetupActivity.this);
					progressDialog.setMessage(getResources().getString(R.string.msg_searching));
					progressDialog.show();
					// Cancelling the progress dialog, e.g. with back, asks for confirmation: OK
					// stops the search, and Cancel shows the progress dialog again if it has been
					// hidden.
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							new AlertDialog.Builder(PrinterSetupActivity.this)
							.setTitle(R.string.title_confirm)
							.setIcon(R.drawable.warning)
							.setMessage(getResources().getString(R.string.msg_cancel_progress))
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();						        
								  stopSearch();
							}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									if (progressDialog!=null) {
										if (!progressDialog.isShowing()) {
											progressDialog.show();
										}
									}
								}
							})
							.show();
						}
					});
				}
			});
			
				/*
				 * Clear previous results if no discovery is running
				 */
				if (bluetoothAdapter!=null && !bluetoothAdapter.isDiscovering()) {
					Logger.debug("detectedAdapter.getCount()>>"+detectedAdapter.getCount());
					detectedAdapter.clear();
					bluetoothDevicesList.clear();
					Logger.debug("detectedAdapter.getCount()>>"+detectedAdapter.getCount());
				}
				
				/*
				 * Restart off and on & start Discovery
				 */
				new Search().execute();
				
				/*
				 * Timer
				 */
				startTimer();
				
		} catch (Exception e) {
			Logger.err(e);
			String error = (e.getLocalizedMessage() == null)?getResources().getString(R.string.msg_exception):e.getLocalizedMessage();
	    	errorTitle = getResources().getString(R.string.title_error)+ " [6.0."+e.getStackTrace()[0].getLineNumber()+"<"+e.getStackTrace()[1].getLineNumber()+"<"+e.getStackTrace()[2].getLineNumber()+"<"+e.getStackTrace()[3].getLineNumber()+"]";			    	
	    	new AlertDialog.Builder(PrinterSetupActivity.this)
			.setTitle(errorTitle)
			.setIcon(R.drawable.error)
			.setMessage(error)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
			}).show();
		}
		
		Logger.end();
	}
	
	/*
	 * Timer Start
	 */
	private void startTimer(){
		Logger.begin();
		// Runs for 30000 ms and ticks every 1000 ms; the tick only logs the whole seconds left, so
		// at 12500 ms left it logs 12.
		countDownTimer = new CountDownTimer(30000, 1000) {

		    public void onTick(long millisUntilFinished) {
		        Logger.debug("seconds remaining: " + millisUntilFinished / 1000);
		    }

		    public void onFinish() {
		    	try {
			    	/*
			    	 * Search TimedOut
			    	 */
			    	if (progressDialog!=null && progressDialog.isShowing() ) {
			    		progressDialog.dismiss();
			    		stopSearch();
	
			    		if(!isFound){
			    			alertRetry();
			    		}	    		
			    	}
			    	// The button label is reset and discovery cancelled even when the dialog was
			    	// no longer showing.
			    	btnRefresh.setText(getResources().getString(R.string.btn_search));
			    	Logger.debug("isCancelled>>"+bluetoothAdapter.cancelDiscovery());
		    	} catch (Resources.NotFoundException e) {
		    		Logger.err(e);
		    	}
		    }

		}.start();
		Logger.end();
	}
	
	private void stopSearch(){
		Logger.begin();
		try {			
			// Setting the flag first means a Search task still sleeping will not start discovery
			// afterwards.
			isStopped = true;
			if (progressDialog!=null && progressDialog.isShowing() ) {
				progressDialog.dismiss();
				Logger.debug("Stopped");
			}			 
			// The inner try keeps a failure with the button or a null timer from skipping the
			// discovery cancel and the unregister below.
			try {
				btnRefresh.setText(getResources().getString(R.string.btn_search));			 
				countDownTimer.cancel();
			} catch (Exception e) {
				Logger.err(e);
			}
			Logger.debug("isCancelled>>"+bluetoothAdapter.cancelDiscovery());
			// Called from the timer, the cancel dialog and onDestroy; the receiver is registered
			// again by onResume or a later Search.
			unregisterReceiver(broadcastReceiver);
			Logger.debug("unregistered Receiver>>");
			
			
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
	}
	
	private void alertRetry(){
		Logger.begin();
		try {
			// The "XXX" placeholder in the message is replaced by "30 Sec", matching the 30000 ms
			// timer; "yes" runs a fresh startSearching, which resets both flags.
			new AlertDialog.Builder(PrinterSetupActivity.this)
			.setTitle(R.string.title_confirm)
			.setIcon(R.drawable.warning)
			.setMessage(getResources().getString(R.string.msg_timed_retry).replaceAll("XXX","30 Sec" ))
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startSearching();
			}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
		} catch (Exception e) {
			Logger.err(e);
		}
		Logger.end();
	}
			 
}
