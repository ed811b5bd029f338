package com.zaltaria.tiksync;

import com.zaltaria.util.DateUtil;
import com.zaltaria.util.IOUtils;
import com.zaltaria.util.StreamTable;
import com.zaltaria.util.StringUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Syncer {
    public static final String TXN_TYPE_DEL = "del";
    public static final String TXN_TYPE_DEL_PREFIX = "del.";
    public static final String UPLOAD_FILE_NAME = "txns.upload";
    public static final String OUTGOING_PATH = "tiksync/out";
    public static final String FORCE_PUSH_RESYNC_FILE = "tiksync/force_push_resync";
    public static final String DELETE_TO_PUSH_NEW_SYNC_INFO_FILE = "tiksync/delete_to_push_sync_info";
    public static final String FORCE_PULL_RESYNC_FILE = "tiksync/force_pull_resync";
    public static final String INCOMING_PATH = "tiksync/in";
    public static final String TRUNK_DOWNLOAD_FILE_NAME = "tiksync/trunk_dl";
    public static final String TRUNK_SAVE_FILE_NAME = "tiksync/trunk_sv";
    public static final String TRUNK_FILE_NAME = "tiksync/trunk";
    public static final String HISTORY_PATH = "tiksync/archive";
	private static final String PROCESSED_TXN_FILES_FILENAME = "tiksync/processed.dct";
    public static final String UPLOAD_BUFFER_FILE_NAME = "tiksync/uploadbuf";
    public static final String TEMPORARY_TXN_FILE_EXTENSION = "txn-tmp";
    public static final String TXN_FILE_EXTENSION = "txn";
    private static final String SYNC_FILE_TXN_PATH_PREFIX = "v3";
    private static final String OLD_SYNC_FILE_TXN_PATH_PREFIX = "v2";
    private static final String ONLINE_OLD_TRUNK_FILENAME = "mdata-v1";
    public static final String OUTGOING_TXN_FILE_EXTENSION = "mdtxn";
    public static final String SYNC_INFO_FILE = "tiksync_info.txt";
    public static final String SYNC_KEY_TEST_FILE = "key_test";
    public static final String SYNC_KEY_TEST_VALUE = "Hello, how are you?";
    public static final String SYNC_KEY_TEST_KEY = "test";
    public static final String ATTACHMENTS_FOLDER = "attach";

    
    public static boolean DEBUG = false;
    private static SimpleDateFormat txnLogDateFormat = new SimpleDateFormat("yyyyMMdd");
    private final SyncStorage storage;
    private SyncableDoc doc;
    private SyncFolder syncFolder;
    private SyncDelegate syncCallback;

	private final Object docLock = new Object();

    private boolean keepSyncing = true;
    private boolean isSyncing = false;
    private Object pushLock = new Object();
    private OutputStream outgoingTxnFile = null;
    private String outgoingTxnFilePath = null;

    private HashMap<String, Long> deletedItems = new HashMap<String, Long>();

    private StreamTable processedTxnFiles = new StreamTable();
    private Syncer thisSyncer;
    private SyncThread syncThread;
    private boolean paused = false;
    private Object pauseLock = new Object();

    private DateFormat logFileDateFormat = null;

    public Syncer(SyncableDoc newDoc) {
        if (newDoc == null) {
            throw new NullPointerException();
        }
        thisSyncer = this;

        this.doc = newDoc;
        this.storage = newDoc.getLocalStorage();
        this.logFileDateFormat = new SimpleDateFormat("yyyyMMddHHmmss_SSS");
        // GMT keeps outgoing log names independent of the device's time zone.
        logFileDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		InputStream processedIn = null;
		try {
	        SyncStorage storage = newDoc.getLocalStorage();
	        // With no saved state, the processed set stays empty. A read error is only logged,
	        // leaving the set empty, so every txn file on disk is applied again at the next load.
	        if (storage.exists(PROCESSED_TXN_FILES_FILENAME)) {
	        	processedIn = storage.openFileForReading(PROCESSED_TXN_FILES_FILENAME);
	        }
			if (processedIn != null)
				processedTxnFiles.readFrom(processedIn);
		} catch (Exception e) {
			System.err.println("Error reading processed transaction file state");
		} finally {
			if (processedIn != null) {
				try {
					processedIn.close(); 
				} catch (IOException e) {
					/* ignore */
				}
			}
		}
    }
    
    public SyncableDoc getSyncedDocument() {
        return this.doc;
    }
    
    /**
     * They should subclass the SyncDelegate and do what's necessary there to load their model objects up into memory
     * 
     * @param callback Set to be called when items are synced to the disk
     */
    public void setCallback(SyncDelegate callback) {
        this.syncCallback = callback;
    }
    
	/**
	 * Sets location of remote syncing storage.
	 * @param syncFolder the remote sync folder
	 */
	public void setSyncFolder(SyncFolder syncFolder) {
		this.syncFolder = syncFolder;
		this.keepSyncing = true;
	}

	public void doInitialLoad() throws Exception {
		if (storage.exists(FORCE_PULL_RESYNC_FILE)) {
			// data is expected to be re-synced from the sync folder for this document; no point in
			// reading trunk or incremental updates here.
			return;
		}
		// True means some record was a deletion, update or obsolete txn. The trunk is then
		// rewritten so it holds only current state.
		boolean forceTrunkResave = loadAllSyncedItems();
		if (forceTrunkResave)
			saveNewTrunkFile(false);
	}

	boolean loadAllSyncedItems() throws Exception {
		// The finished-load flag is false while loading and is restored in finally even on error.
		// applyTxn logs removals only once it is set.
		doc.setFinishedInitialLoad(false);
		boolean needsCleanup = false;
		try {
			SyncStorage storage = doc.getLocalStorage();
			long startTime = System.currentTimeMillis();
			if (storage.exists(TRUNK_FILE_NAME)) {
				System.err.println("reading trunk data " + TRUNK_FILE_NAME);
				// Trunk records are applied as all-new, which skips per-item lookup.
				needsCleanup = applyTxnsFromStream(storage.openFileForReading(TRUNK_FILE_NAME), true);
			}
			System.err.println("trunk data loaded (" + ((System.currentTimeMillis() - startTime) / 1000.f) + " seconds), checking for incremental updates");
			
			// local files are loaded first, then the synced ones
			
			System.err.println("loading un-synced txn files...");
			// Only names matching these patterns are read. The incoming folder additionally
			// accepts ".mdtxn".
			for (String filename : storage.listFiles(OUTGOING_PATH)) {
				if (filename.equals("txns.out") || filename.endsWith(".txns") || filename.endsWith(".txn") || filename.startsWith("._")) {
					if (processedTxnFiles.containsKey(filename))
						continue;
					try {
						System.err.println(" reading txn file " + filename);
						if (this.applyTxnsFromStream(storage.openFileForReading(OUTGOING_PATH + "/" + filename), false))
							needsCleanup = true;
						// A file is marked processed only after it applies without throwing. A
						// file that fails is retried on the next load.
						processedTxnFiles.put(filename, System.currentTimeMillis());
					} catch (Exception e) {
						System.err.println("error loading txn file " + OUTGOING_PATH + "/" + filename + "; continuing. error: " + e);
					}
				}
			}
			System.err.println("loading synced txn files...");
			for (String filename : storage.listFiles(INCOMING_PATH)) {
				if (filename.equals("txns.out") || filename.endsWith(".txns") || filename.endsWith(".txn") || filename.endsWith(".mdtxn") || filename.startsWith("._")) {
					if (processedTxnFiles.containsKey(filename))
						continue;
					try {
						System.err.println(" reading txn file " + filename);
						if (this.applyTxnsFromStream(storage.openFileForReading(INCOMING_PATH + "/" + filename), false))
							needsCleanup = true;
						processedTxnFiles.put(filename, System.currentTimeMillis());
					} catch (Exception e) {
						System.err.println("error loading txn file " + INCOMING_PATH + "/" + filename + "; continuing. error: " + e);
					}
				}
			}
		} finally {
			doc.setFinishedInitialLoad(true);
		}
		return needsCleanup;
	}

	public void replaceLocalDataWithSynced() throws Exception {
		doc.resetLocalData();
		loadAllSyncedItems();
	}
	
    public void saveNewTrunkFile(boolean resetSyncState) throws Exception {
        // writes everything into one big trunk file; if resetSyncState is set, the outgoing and incoming
        // .mdtxn files are wiped as well
        // this is pretty heavyweight, and performance could be poor with very large wallets
        
        long startTime = System.currentTimeMillis();
        
        SyncStorage storage = doc.getLocalStorage();
        
        // The processed-file state is serialized here, before the trunk is written, and persisted
        // only after the rename below. Failing to persist it is only logged.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        processedTxnFiles.writeTo(bout);
        
        
        // write everything to a temporary file, then rename it to TRUNK_FILE_NAME
        
        synchronized(pushLock) {
        	List<String> txnOutFiles = storage.listFiles(OUTGOING_PATH);
        	List<String> txnInFiles = storage.listFiles(INCOMING_PATH);
        	
        	// close out the outgoing txn file, in case it is open
            syncTxnLogToStorage();
        	
            // The trunk is written to a separate file and moved into place, so a write that fails
            // part-way leaves the previous trunk intact.
            Writer wout = new BufferedWriter(new OutputStreamWriter(storage.openFileForWriting(TRUNK_SAVE_FILE_NAME), "UTF8"));
            try {
            	SyncRecord info = new SyncRecord();
	            for(SyncableItem item : doc.allItems()) {
	            	info.clear();
	            	item.itemWillSync(info);
	            	
	            	String itemType = item.getSyncItemType();
	            	
	            	// Every item is written as a "mod.<type>" record. Deletions are not carried
	            	// into the trunk.
	            	info.setLabel("mod." + itemType);
	            	info.writeSet(wout);
	            }
            } finally {
                wout.close();
            }

            if (Syncer.DEBUG)
            	System.err.println("DATA: finished writing in " + ((System.currentTimeMillis()-startTime)/1000.0) + " seconds");
            startTime = System.currentTimeMillis();

            doc.getLocalStorage().moveFile(TRUNK_SAVE_FILE_NAME, TRUNK_FILE_NAME);
            if (resetSyncState) {
	            for(String outFilePath : txnOutFiles) {
	    	        // Only .mdtxn files are removed. Local .txn files still waiting to be pushed
	    	        // are kept.
	    	        if (outFilePath.endsWith("." + OUTGOING_TXN_FILE_EXTENSION)) {
		                try {
		                    storage.delete(OUTGOING_PATH + "/" + outFilePath);
		                } catch (Exception e){
		                    System.err.println("error deleting outgoing transaction files (" + e + "). It's ok, timestamp conflict resolution will take care of it.  It'll just waste a bit of disk space and RAM/CPU");
		                }
	    	        }
	            }
	            for(String inFilePath : txnInFiles) {
	    	        if (inFilePath.endsWith("." + OUTGOING_TXN_FILE_EXTENSION)) {
		                try {
		                    storage.delete(INCOMING_PATH + "/" + inFilePath);
		                } catch (Exception e){
		                    System.err.println("error deleting incoming transaction file (" + inFilePath + "): " + e + "\nIt's ok, timestamp conflict resolution will take care of it.  It'll just waste a bit of disk space and RAM/CPU");
		                }
	    	        }
	            }
            }
        }

        if (Syncer.DEBUG)
        	System.err.println("DATA: renaming/pushing from temp file took an additional " + ((System.currentTimeMillis()-startTime)/1000.0) + " seconds");
        try {
            doc.getLocalStorage().writeToFileAtomically(bout.toByteArray(), PROCESSED_TXN_FILES_FILENAME);
        } catch (Exception e) {
            System.err.println("Error saving processed transaction log state");
        }
    }

    /**
     * moves processed transaction files from before the first day of the month two months back into the history folder
     */
    public void compactOldTxnFiles() throws Exception {
    	synchronized (pushLock) {
	        saveNewTrunkFile(false);
	        System.err.println("Compacting old transaction logs");
	        
	        class TxnFileInfo {
	            private String filename;
	            private String parentFolder;
	            private long dateProcessed;
	
	            TxnFileInfo(String parentFolder, String filename, long dateProcessed) {
	                this.filename = filename;
	                this.parentFolder = parentFolder;
	                this.dateProcessed = dateProcessed;
	            }
	
	            String getFullPath() {
	                return parentFolder + "/" + filename;
	            }
	            
	            @Override
	            public String toString() {
	                return filename;
	            }
	        }
	            
	        ArrayList<TxnFileInfo> filesToArchive = new ArrayList<TxnFileInfo>();
	        
	        List<String> txnInFiles = storage.listFiles(INCOMING_PATH);
	        for (String inFilePath : txnInFiles) {
	            if (processedTxnFiles.containsKey(inFilePath)) {
	                filesToArchive.add(new TxnFileInfo(INCOMING_PATH,inFilePath, processedTxnFiles.getLong(inFilePath, 0)));
	            }
	        }
	        
	        boolean haveOutgoingFilesToConsolidate = false;
	        // Outgoing files are archived only when no sync folder is set.
	        if (syncFolder == null) {
		        List<String> txnOutFiles = storage.listFiles(OUTGOING_PATH);
		        for (String outFilePath : txnOutFiles) {
		            if (processedTxnFiles.containsKey(outFilePath)) {
		                haveOutgoingFilesToConsolidate = true;
		                filesToArchive.add(new TxnFileInfo(OUTGOING_PATH, outFilePath, processedTxnFiles.getLong(outFilePath, 0)));
		            }
		        }
	        }
	
	        // Oldest first, so files from the same month come in a row and each month's archive
	        // file is opened once.
	        Collections.sort(filesToArchive, new Comparator<TxnFileInfo>() {
	            public int compare(TxnFileInfo txnInfo1, TxnFileInfo txnInfo2) {
	                return Long.compare(txnInfo1.dateProcessed, txnInfo2.dateProcessed);
	            }
	        });
	    
	        System.err.println("Compacting old transaction logs");
	        String histFileDate = null;
	        OutputStream histFile = null;
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
	        
	        int archiveBeforeInt = DateUtil.getStrippedDateInt();
	        archiveBeforeInt = DateUtil.incrementDate(archiveBeforeInt, 0, -2, -(archiveBeforeInt%100)+1); // back two months and make it the first day of that month
	        // The cutoff is the first minute of day 1, two months back. Files processed after it
	        // stay where they are.
	        long archiveBeforeTime = DateUtil.firstMinuteInDay(DateUtil.convertIntDateToLong(archiveBeforeInt)).getTime(); 
	        for (TxnFileInfo txnFileInfo : filesToArchive) {
	            // A processed time of 0 means unknown, and such files are never archived.
	            if (txnFileInfo.dateProcessed == 0 || txnFileInfo.dateProcessed > archiveBeforeTime) {
	                continue;
	            }
	            String fileDate = dateFormat.format(new Date(txnFileInfo.dateProcessed));
	            if (histFile == null || histFileDate == null || !fileDate.equals(histFileDate)) {
	                if (histFile != null) {
	                    histFile.close();
	                    histFile = null;
	                    histFileDate = null;
	                }
	                histFileDate = fileDate; 
	                int histFileNum = 0;
	                // The first unused name is taken, in the order "yyyy-MM.txn.gz",
	                // "yyyy-MM-1.txn.gz", "yyyy-MM-2.txn.gz" and so on. An existing archive is
	                // never overwritten.
	                do {
	                	String histFileName = HISTORY_PATH + "/" + histFileDate + (histFileNum == 0 ? "" : "-" + histFileNum) + ".txn.gz";
	                	histFileNum++;
	                    if (!storage.exists(histFileName)) {
	                        histFile = storage.openFileForWriting(histFileName);
	                    }
	                } while (histFile == null);
	            }
	            try {
	                // The source file is deleted only after its bytes were copied into the
	                // archive. On an IOException it stays in place.
	                this.storage.readFile(txnFileInfo.getFullPath(), histFile);
	                storage.delete(txnFileInfo.getFullPath());
	            } catch (IOException e) {
	                System.err.println("Error moving historical txn file " + txnFileInfo + ". error: ");
	                e.printStackTrace();
	            }
	        }
	        if (histFile != null) {
	            histFile.close();
	        }
    	}
    }

    public synchronized String downloadTrunkFile() throws Exception {
        // The download goes to a separate file first and is then moved, so a failed download does
        // not replace the existing trunk.
        InputStream in = this.syncFolder.readFile(ONLINE_OLD_TRUNK_FILENAME);
        try {
            doc.getLocalStorage().writeFile(TRUNK_DOWNLOAD_FILE_NAME, in);
            doc.getLocalStorage().moveFile(TRUNK_DOWNLOAD_FILE_NAME, TRUNK_FILE_NAME);
        } finally {
            in.close();
        }
        
        return TRUNK_FILE_NAME;
    }

    public synchronized void runInBackground() {
        // Only one sync thread runs at a time, so a second call while it is alive does nothing.
        if (this.syncThread != null && this.syncThread.isAlive()) {
            return;
        }
        this.syncThread = new SyncThread();
        this.keepSyncing = true;
        this.syncThread.start();
    }
    
    public synchronized void stopSyncing() {
    	// Order matters here. The open log is closed and renamed first so the final push below can
    	// include it.
    	this.doc.syncingStopping();

    	try {
    		syncTxnLogToStorage();
    	} catch (IOException e) {
    		System.err.println("Error syncing transaction log to storage: " + e);
    		e.printStackTrace(System.err);
    	}
        this.keepSyncing = false;
        // try to finish the current thread's pushTxns() or pullTxns() invocation, if there is one

        if (this.syncThread != null && this.syncThread.isAlive()) {
            // keep it nice by waiting until any current pushing/pulling has finished
            synchronized(pushLock) {
            	try {
            		// This final push runs only if the sync thread is still alive. Holding
            		// pushLock waits out any push already in progress.
            		pushOutgoingTxns();
            	} catch (Exception e) {
            		System.err.println("Unable to push updates when stopping syncing: " + e);
            		e.printStackTrace(System.err);
            	}
            }
            // The wait below holds no pushLock, so a sync thread about to take it can end its pass.
	            SyncThread syncThread = this.syncThread;
	            if (syncThread != null && syncThread.isAlive()) {
	            	System.err.println("Shutting down syncing for file");
		            this.keepSyncing = false;
		            try {
		            	synchronized (syncThread) {
		                    syncThread.notifyAll();
						}
		                // Waits at most 20 seconds. A thread still running after that is left to
		                // finish on its own.
		                syncThread.join(20000);
		            } catch (Exception e) {
		            	System.err.println("Error waiting for syncing thread to finish.  Will interrupt it and let it resume later");
		            	interruptSyncThread();
		            	e.printStackTrace(System.err);
		            }
	            }
        }
    }

    public void interruptSyncThread() {
    	if (DEBUG)
    		System.err.println("giving the sync thread a kick");
    	Thread thread = this.syncThread;
    	if (thread != null) {
    		synchronized(thread) {
        		thread.notifyAll();
    		}
    	}
    }

    public boolean isPausing() {
        return paused;
    }
    
    public void pauseThread() {
        synchronized(pauseLock) {
            paused = true;
        }
    }
    
    public void resumeThread() {
        synchronized(pauseLock) {
            paused = false;
            pauseLock.notify();
        }
    }

    public boolean isRunningInBackground() {
        return syncThread != null && keepSyncing && syncThread.isAlive();
    }
    
    public boolean isSyncing() {
        return this.isSyncing;
    }
    
    private CopyOnWriteArrayList<SyncListener> syncListeners = new CopyOnWriteArrayList<SyncListener>();
    public void addSyncListener(SyncListener syncListener) {
        this.syncListeners.add(syncListener);
    }
    public void removeSyncListener(SyncListener syncListener) {
        this.syncListeners.remove(syncListener);
    }

    /**
     * Saves a new trunk file (dropping the local .mdtxn files) and flags the sync thread to push
     * the local data to the remote storage, replacing what is already there.
     * @throws Exception
     */
    public void forceResyncFromLocal() throws Exception {
    	// we don't know if the remote storage has already received the transactions we currently have in local storage.
    	saveNewTrunkFile(true);
    	// drop a flag file to force writing everything to the remote storage
    	this.storage.writeToFileAtomically(new byte[0], FORCE_PUSH_RESYNC_FILE);
    }
    
    /**
     * Starts the sync thread and waits until the pending pull resync has finished or syncing stops.
     * @return true if the pull resync has finished
     */
    public boolean waitForRemoteData() {
        this.runInBackground();
        try {
            // Polls every 500 ms. The result is false when the flag is still present or its
            // existence can't be checked.
            while(storage.exists(FORCE_PULL_RESYNC_FILE) && keepSyncing) {
                Thread.sleep(500);
            }
        } catch (Exception e) {
        	System.err.println("Error waiting on initial sync: " + e);
        	e.printStackTrace(System.err);
        }
        try {
        	return !storage.exists(FORCE_PULL_RESYNC_FILE);
        } catch (Exception ee) {
        	System.err.println("Unable to determine if we've restored from initial sync (ie cannot determine if " + FORCE_PULL_RESYNC_FILE + " exists): " + ee);
        }
        return false;
    }

    public boolean resetSyncingAndWaitForRemoteData() throws Exception {
    	this.storage.writeToFileAtomically(new byte[0], Syncer.FORCE_PULL_RESYNC_FILE);
    	
        this.runInBackground();
        while(storage.exists(FORCE_PULL_RESYNC_FILE) && keepSyncing) {
            Thread.sleep(500);
        }
        // Unlike waitForRemoteData, this returns true when the flag file still exists, meaning the
        // resync has not finished.
        return storage.exists(FORCE_PULL_RESYNC_FILE);
    }

    private class SyncThread extends Thread {
        public SyncThread() {
            super("TIKSync async thread");
        }
        
        public void run() {
            while (true) {
                if (!keepSyncing) {
                    break;
                }
                if (DEBUG) System.err.println("in syncer loop");
                // While paused, the thread re-checks every 30 seconds or when resumeThread
                // notifies.
                synchronized(pauseLock) {
                    while (paused) {
                        try {
                            pauseLock.wait(30000);
                        } catch (InterruptedException e) { e.printStackTrace(); }
                    }
                }
                if (!keepSyncing) {
                    break;
                }
                
                boolean shouldPushInfo = false;
                try {
                	// The marker file is written only after the sync info has been pushed. If it
                	// is missing, the info is pushed again, and deleting it forces a re-push.
                	shouldPushInfo = !storage.exists(DELETE_TO_PUSH_NEW_SYNC_INFO_FILE);
                } catch (Exception e) {
                	System.err.println("warning: unable to check for existence of " + DELETE_TO_PUSH_NEW_SYNC_INFO_FILE + " in local storage; not a good sign");
                	e.printStackTrace();
                }
                if (!shouldPushInfo) {
                	try {
                		// Even with the marker present, the info is pushed when either remote file
                		// is missing.
                		shouldPushInfo = !syncFolder.exists(SYNC_KEY_TEST_FILE) || !syncFolder.exists(SYNC_INFO_FILE);
                	} catch (Exception e) {
                		System.err.println("warning: unable to check for existence of " + DELETE_TO_PUSH_NEW_SYNC_INFO_FILE + " in local storage; not a good sign");
                		e.printStackTrace();
                	}
                }
                
                SyncStorage storage = doc.getLocalStorage();
                boolean trunkDataReset = false;
                try {
                	Syncer.this.isSyncing = true;
                    Syncer.this.doc.syncingBegan();

                    boolean resetLocalData = false;

                    // the sync master pushes its local data up when the remote storage needs a full resync;
                    // other clients reset their local data when a pull resync has been requested
                    
                    if (doc.isSyncMaster()) {
	                    // The master does a full push when the flag file exists, or when the
	                    // remote root exists but has no "v3" folder.
	                    boolean needToFullyResync = storage.exists(Syncer.FORCE_PUSH_RESYNC_FILE);
	                    
	                    if (!needToFullyResync) {
		                    // don't let generalized file exceptions break the sync process 
	                        // (which intermittently occurs with cloud storage folder impls)
		                    try {
		                    	// Errors here are swallowed so that an offline folder does not
		                    	// trigger a full resync. Errors from the listing below are not
		                    	// caught locally and end this pass as a failed sync.
		                    	needToFullyResync = syncFolder.exists("") && !syncFolder.exists(SYNC_FILE_TXN_PATH_PREFIX);
		                    } catch (Exception e) {
		                    	System.err.println("Unable to check existence of " + SYNC_FILE_TXN_PATH_PREFIX + " sync folder: " + e + "; perhaps we're offline?");
		                    }
		                }
	                    
	                    // if we don't have marker, check to see if remote sync folder has data
	                    if (!needToFullyResync) {
		                    List<String> incomingTxnFiles = syncFolder.listFiles(SYNC_FILE_TXN_PATH_PREFIX);
		                    boolean haveTrunkFile = false;
		                    for (String filename : incomingTxnFiles) {
		                        if (filename.endsWith("." + OUTGOING_TXN_FILE_EXTENSION)) {
		                        	String localPath = INCOMING_PATH + "/" + filename;
		                        	String remotePath = SYNC_FILE_TXN_PATH_PREFIX + "/" + filename;
		                        	TxnFileInfo txnFileInfo = new TxnFileInfo(filename,localPath,remotePath);
		                        	if (txnFileInfo.isTrunkFile()) {
		                        		haveTrunkFile = true;
		                        		break; // this is all we're after; if there's at least one, no full resync
		                        	}
		                        }
		                    }
		                    // if there's no trunk file present, then we do a full sync
		                    if (!haveTrunkFile)
		                    	needToFullyResync = true;
		                }
                    
                    
	                    if (needToFullyResync) {
	                    	shouldPushInfo = true; // req to push sync info with first sync txn
	                    	

	                        // save a fresh trunk file and push it up, replacing the old sync logs
	                        saveNewTrunkFile(true);
	                        // Old logs are listed before the new trunk is uploaded. The new trunk
	                        // also ends in .mdtxn and would otherwise be deleted with them.
	                        List<String> oldSyncLogs = syncFolder.exists(SYNC_FILE_TXN_PATH_PREFIX)
	                        		? syncFolder.listFiles(SYNC_FILE_TXN_PATH_PREFIX)
	                        		: new ArrayList<String>();
	                        String trunkFileName = "trunk-" + new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) + "." + OUTGOING_TXN_FILE_EXTENSION;
	                        String outgoingTxnFile = SYNC_FILE_TXN_PATH_PREFIX + "/" + trunkFileName;
	                        System.err.println("uploading new trunk file " + outgoingTxnFile + " to syncFolder");
	                        InputStream in = storage.openFileForReading(TRUNK_FILE_NAME);

	                        // The trunk is marked processed before upload so the pull in this same
	                        // pass does not download it back.
	                        Syncer.this.processedTxnFiles.put(trunkFileName, System.currentTimeMillis());
	                        try {
	                        	syncFolder.writeFile(outgoingTxnFile, in);
	
	                        } finally {
	                            in.close();
	                        }
	                        for (String oldFile : oldSyncLogs) {
	                            if (oldFile.endsWith("." + OUTGOING_TXN_FILE_EXTENSION)) {
	                                System.err.println("deleting stale sync log file: " + SYNC_FILE_TXN_PATH_PREFIX + "/" + oldFile);
	                                syncFolder.delete(SYNC_FILE_TXN_PATH_PREFIX + "/" + oldFile);
	                            }
	                        }
	                        // The flag is removed only after the upload and cleanup succeed. Any
	                        // exception above leaves it for the next pass.
	                        storage.delete(Syncer.FORCE_PUSH_RESYNC_FILE);
	                    }
	                } else {
	                	resetLocalData = storage.exists(Syncer.FORCE_PULL_RESYNC_FILE);
	                	
	                	if (resetLocalData) {
	                		// A pull resync closes the current log, then deletes the trunk and
	                		// both txn folders, including local changes not yet pushed. Clearing
	                		// the processed set makes every remote file download again.
	                		syncTxnLogToStorage();
                            if (storage.exists(TRUNK_FILE_NAME))
                            	storage.delete(TRUNK_FILE_NAME);
                            if (storage.exists(INCOMING_PATH))
                            	storage.delete(INCOMING_PATH);
                            if (storage.exists(OUTGOING_PATH))
                            	storage.delete(OUTGOING_PATH);
                            doc.resetLocalData();
                            processedTxnFiles.clear();
                            
                            doc.notifyDataReplaced();
	                	}
	                }
                    if (!keepSyncing) {
                        break;
                    }

                    // Pushing before pulling means the fresh upload is already marked processed
                    // when the pull runs.
                    boolean haveLocalChanges = pushOutgoingTxns();
                    if (!keepSyncing) {
                        break;
                    }

                    haveLocalChanges = pullIncomingTxns();
                    if (haveLocalChanges)
                    	saveNewTrunkFile(false);

                    // pushing this up last as the visibility of it to other devices kind of implies that we are ready to sync
                    if (shouldPushInfo) {
                    	pushUpdatedInfo();
                    }

                    // should do this only after we've pushed everything
                    syncAttachments();
                    
                    isSyncing = false;
                    Syncer.this.doc.syncingFinished(true, null);
                    
                    if (resetLocalData) {
                    	// delete the data reset file, but only at the very end of everything; if anything errors out, we'll want to try to re-sync the whole log again later
                    	// because things may have been left in a weird state.
                    	storage.delete(Syncer.FORCE_PULL_RESYNC_FILE);
                    }

                    // remove the old sync folder
                    if (syncFolder.exists(OLD_SYNC_FILE_TXN_PATH_PREFIX)) {
                        // The "v2" folder is removed after every successful pass.
                        syncFolder.delete(OLD_SYNC_FILE_TXN_PATH_PREFIX);
                    }

                } catch (Exception e) {
                	System.err.println("Syncing error; full sync likely not performed: " + e);
                    isSyncing = false;
                    if (Syncer.DEBUG) {
                    	e.printStackTrace(System.err);
                    }
	                Syncer.this.doc.syncingFinished(false, e.getLocalizedMessage());
                } finally {
                	// A pass left early because syncing was stopped ends here as not finished.
                	if (isSyncing) {
                		isSyncing = false;
                		Syncer.this.doc.syncingFinished(false, null);
                	}
                	if (trunkDataReset)
                		doc.notifyDataReplaced();
                	else
                		doc.notifyDataUpdated();
                }
                

                // The callback runs after every pass, whether it succeeded or failed. Its errors
                // never stop the loop.
                try {
                	SyncDelegate callback = syncCallback;
                	if (callback != null)
                		callback.performPostSyncProcessing(storage, syncFolder);
                } catch (Throwable t) {
                	System.err.println("Error syncing legacy mobile data: " + t);
                	if (Syncer.DEBUG) {
                		t.printStackTrace(System.err);
                	}
                }
                if (!keepSyncing) {
                    break;
                }
                try {
                    synchronized (syncThread) {
                    	syncThread.wait(30000); // notified either when a change updated, or when keepAlive terminates
                    }
                } catch (InterruptedException e) {
                	if (!keepSyncing && Syncer.DEBUG) {
                		System.err.println("interrupted while sleeping after syncing");
                		e.printStackTrace();
                	}
                }
            }
        }
    }
    
    private class TxnFileInfo {
        String filename;
        String localPath;
        String remotePath;
        
        TxnFileInfo(String filename, String localPath, String remotePath) {
            this.filename = filename;
            this.localPath = localPath;
            this.remotePath = remotePath;
        }
        
        public boolean isTrunkFile() {
            return this.filename.startsWith("trunk-");
        }

        @Override
        public String toString() {
            return filename;
        }
    }

    /**
     * examines current remote storage location for all transaction files and applies the unprocessed ones.
     * @return true if there were new transactions that were pulled in, false if there were none new
     */
    private boolean pullIncomingTxns() {
        SyncStorage storage = doc.getLocalStorage();
        
        ArrayList<TxnFileInfo> txnFiles = new ArrayList<TxnFileInfo>();
        
        try {
        	boolean needsCleanup = false;
            
            List<String> incomingTxnFiles = syncFolder.listFiles(SYNC_FILE_TXN_PATH_PREFIX);
            for (String filename : incomingTxnFiles) {
                if (filename.endsWith("." + OUTGOING_TXN_FILE_EXTENSION)) {
                	String localPath = INCOMING_PATH + "/" + filename;
                	String remotePath = SYNC_FILE_TXN_PATH_PREFIX + "/" + filename;
                    txnFiles.add(new TxnFileInfo(filename,localPath,remotePath));
                }
            }
            
            // if trunk files present, only extract out the most recent one, and only read it in if it is newer than the files we've seen already
            List<TxnFileInfo> newTrunkFiles = new ArrayList<TxnFileInfo>();
            for (TxnFileInfo txnFile : txnFiles) {
                // look for trunk files that we haven't processed yet
                if (txnFile.isTrunkFile() && !processedTxnFiles.containsKey(txnFile.filename)) {
                	newTrunkFiles.add(txnFile);
                }
            }
            
            if (newTrunkFiles != null && newTrunkFiles.size() > 0) {
            	List<String> allKnownTrunkFiles = new ArrayList<String>();
            	for (TxnFileInfo txnFileInfo : newTrunkFiles) {
                    allKnownTrunkFiles.add(txnFileInfo.filename);
            	}
            	// Already-processed trunks take part in choosing the newest one. A new trunk older
            	// than one processed earlier is therefore marked processed and never applied.
            	for (String processedFilename : processedTxnFiles.getKeyArray()) {
                    if (processedFilename.startsWith("trunk-")) {
                    	allKnownTrunkFiles.add(processedFilename);
                    }
            	}
            	// Trunk names are "trunk-" plus a fixed-width yyyyMMddHHmm stamp, so a plain
            	// string sort orders them by time and the last entry is the newest.
            	Collections.sort(allKnownTrunkFiles);
            	String mostRecentTrunkFileName = allKnownTrunkFiles.get(allKnownTrunkFiles.size()-1);
            	System.err.println("tiksync: found new trunk file: " + mostRecentTrunkFileName + " out of all known trunk files: " + newTrunkFiles);
            	if (mostRecentTrunkFileName != null) {
                	// go through all the new trunk files (ie the ones we haven't processed), and only keep the most recent
            		for(int i=newTrunkFiles.size()-1; i >= 0; i--) {
            			TxnFileInfo txnFileInfo = newTrunkFiles.get(i);
                        if (!txnFileInfo.filename.equals(mostRecentTrunkFileName)) {
                        	System.err.println("tiksync: ignoring trunk file '" + txnFileInfo.filename + " because it's obsoleted by " + mostRecentTrunkFileName);

                    		// if we get an obsoleted file, don't process it and don't include it in the list of txn files
                        	Syncer.this.processedTxnFiles.put(txnFileInfo.filename, System.currentTimeMillis());
                        	txnFiles.remove(txnFileInfo);
                        	newTrunkFiles.remove(i);
                        }
            		}
            	}
            }
            
            // The sync master produced the trunk itself, so only other clients rebuild their data
            // from a new trunk.
            boolean resetDataFromNewTrunk = !doc.isSyncMaster() && newTrunkFiles != null && newTrunkFiles.size() > 0;
            
            if (resetDataFromNewTrunk) {
            	needsCleanup = true;
            	
                // add the trunk file to the list of txn files to apply
                TxnFileInfo trunkFile = newTrunkFiles.get(0);
                // The trunk goes first so it is applied before any incremental file. The non-trunk
                // files are then forgotten so all of them are re-applied on top of the reset data.
                txnFiles.remove(trunkFile);
                txnFiles.add(0, trunkFile);
            	// remove txn files we were previously processing
            	for (TxnFileInfo txnFileInfo : txnFiles) {
                	if (!txnFileInfo.isTrunkFile())
                		processedTxnFiles.remove(txnFileInfo.filename);
            	}
            	
            	doc.resetLocalData();
            }
            	
            synchronized (this.doc.getSyncLockObject()) {
                long startTime = System.currentTimeMillis();
                
                int filesProcessed = 0;
                for (TxnFileInfo txnFileInfo : txnFiles) {
                    // Files already processed are skipped, including this device's own uploads and
                    // trunk files marked processed above.
                    if (processedTxnFiles.containsKey(txnFileInfo.filename))
                        continue;
                    filesProcessed++;
                    
                    System.err.println("tiksync: retrieving and re-encrypting txn file: " + txnFileInfo);
                    InputStream in = syncFolder.readFile(txnFileInfo.remotePath);

                    try {
                    	storage.writeFile(txnFileInfo.localPath, in);
                    } finally {
                    	in.close();
                    }

                    if (DEBUG) {
                            System.err.println("tiksync: pulling transactions from " + txnFileInfo);
                            IOUtils.copyStream(storage.openFileForReading(txnFileInfo.localPath), System.err);
                            System.err.println("tiksync: finished reading txns from " + txnFileInfo);
                    }
                	if (this.applyTxnsFromStream(storage.openFileForReading(txnFileInfo.localPath), false))
                		needsCleanup = true;
                	needsCleanup=true;
        			processedTxnFiles.put(txnFileInfo.filename, System.currentTimeMillis());

                }
                
                if (DEBUG) {
                	System.err.println("SYNC: applied " + txnFiles.size() + " txn files in " + (System.currentTimeMillis() - startTime) + " ms");
                }
                
                // True whenever at least one file was applied. The run loop then rewrites the
                // local trunk.
                if (needsCleanup ) {
                	return true;
                }
            }
        } catch (Exception e) {
            System.err.println("error retrieving txn files: " + e);
            e.printStackTrace(System.err);
            return false;
        } finally {
        	// didApplyUpdates runs after every pull attempt, including failed ones and ones with
        	// nothing new.
        	try {
        		doc.didApplyUpdates();
        	} catch (Throwable t) {
        		System.err.println("error doing post-update processing: " + t);
        		t.printStackTrace(System.err);
        	}
        }
        return false;
    }

    private OutputStream getOutgoingTxnFile() throws Exception {
        synchronized(pushLock) {
            // The log is opened lazily and reused for every later txn until syncTxnLogToStorage
            // closes it.
            if (outgoingTxnFile == null) {
                int counter = 0;
            	// The file name is the GMT time as yyyyMMddHHmmss_SSS. If that name exists, "-1",
            	// "-2" and so on are appended until an unused one is found.
            	String dateTimeStr = logFileDateFormat.format(new Date());
            	String newFilePath;
            	do {
            		String counterStr = counter > 0 ? "-" + counter : "";
                    // The temporary extension keeps pushOutgoingTxns, which only picks up ".txn",
                    // from uploading a log that is still being appended to.
                    newFilePath = OUTGOING_PATH + "/" + dateTimeStr + counterStr + "." + TEMPORARY_TXN_FILE_EXTENSION;
                    counter++;
            	} while (storage.exists(newFilePath));
                if (DEBUG) System.err.println("opening txns log file for writing: " + newFilePath);
                outgoingTxnFile = storage.openFileForWriting(newFilePath);
                outgoingTxnFilePath = newFilePath;
            }
            return outgoingTxnFile;
        }
    }
    
	public boolean applyTxnsFromStream(InputStream in, boolean allNewTxns) throws IOException {
            long startTime = System.currentTimeMillis();
        	boolean hasDeletion = false;
        	
            SyncRecord txn = new SyncRecord();
            doc.willApplyUpdates();
            int txns = 0;
            try {
	            while(txn.readSet(in)) {
	                try {
	                    // A record that throws is logged and skipped, and the rest of the stream
	                    // is still applied. The result is true if any record was a deletion, an
	                    // update or an obsolete txn.
	                    if (applyTxn(txn, allNewTxns)) {
	                        hasDeletion = true;
	                    }
	                } catch (Exception e) {
	                    System.err.println("warning: encountered error applying transaction: " + txn);
	                    e.printStackTrace();
	                }
	                txns++;
	                // Each record gets a fresh SyncRecord so fields from the previous record never
	                // carry over.
	                txn = new SyncRecord();
	            }
            } finally {
            	if (Syncer.DEBUG)
            		System.err.println("DATA: read " + txns + " entries in " + ((System.currentTimeMillis()-startTime)/1000.0) + " seconds");
            	in.close();
            }
        
        return hasDeletion;
    }
    
	public boolean syncTxnLogToStorage() throws IOException {
        synchronized(pushLock) {
            if (outgoingTxnFile != null) {
                outgoingTxnFile.close();
                if (outgoingTxnFilePath != null && outgoingTxnFilePath.endsWith(TEMPORARY_TXN_FILE_EXTENSION)) {
                	// This swaps the extension. "x.txn-tmp" loses "txn-tmp" (7 characters) and
                	// gains "txn", giving "x.txn", which the push step will pick up.
                	String finalTxnFilePath = outgoingTxnFilePath.substring(0,outgoingTxnFilePath.length()-TEMPORARY_TXN_FILE_EXTENSION.length()) + TXN_FILE_EXTENSION; 
                	if (!finalTxnFilePath.equals(outgoingTxnFilePath)) {
                		storage.moveFile(outgoingTxnFilePath, finalTxnFilePath);
                	}
                }
                outgoingTxnFile = null;
                outgoingTxnFilePath = null;
                // Returns true only when an open log was actually closed. The stream and path are
                // cleared so the next txn opens a new file.
                return true;
            }
        }
        return false;
    }

	private void pushUpdatedInfo() throws Exception {
    	syncFolder.writeUnencryptedFile(SYNC_INFO_FILE, new ByteArrayInputStream(doc.getPublicSyncInfo().writeToBytes()));

    	SyncRecord encryptionTestInfo = new SyncRecord();
    	// The label is a random value of at most 12 characters. The fixed key/value pair is what
    	// is written to the test file.
    	encryptionTestInfo.setLabel(StringUtils.shortenStringIfLongerThan(UUID.randomUUID().toString(),12,""));
    	encryptionTestInfo.put(SYNC_KEY_TEST_KEY, SYNC_KEY_TEST_VALUE);
    	syncFolder.writeFile(SYNC_KEY_TEST_FILE, new ByteArrayInputStream(encryptionTestInfo.writeToBytes()));
		// The marker is written last, so if either remote write fails, the info is pushed again on
		// the next pass.
		storage.writeToFileAtomically(new byte[0], DELETE_TO_PUSH_NEW_SYNC_INFO_FILE);
	}

	private void syncAttachments() {
    	SyncStorage localStorage = doc.getLocalStorage();
    	SyncFolder remoteStorage = syncFolder;
		List<String> localAttachments = new ArrayList<String>();
    	List<String> remoteAttachments = new ArrayList<String>();
    	// scan dirs
    	try {
    		// A scanning error on either side ends the whole attachment pass without copying
    		// anything.
    		if (localStorage.exists(ATTACHMENTS_FOLDER))
    			walkStorage(localStorage, ATTACHMENTS_FOLDER, "", true, false, localAttachments);
    	} catch (Exception e) {
    		System.err.println("Syncing: error scanning local attachments: " + e);
    		if (Syncer.DEBUG)
    			e.printStackTrace();
    		return;
    	}
    	try {
    		if (remoteStorage.exists(SYNC_FILE_TXN_PATH_PREFIX + "/" + ATTACHMENTS_FOLDER))
    			walkStorage(remoteStorage, SYNC_FILE_TXN_PATH_PREFIX + "/" + ATTACHMENTS_FOLDER, "", true, false, remoteAttachments);
    	} catch (Exception e) {
    		System.err.println("Syncing: error scanning remote attachments: " + e);
    		if (Syncer.DEBUG)
    			e.printStackTrace();
    		return;
    	}
    	
    	
		boolean downloadAttachments = doc.getShouldDownloadAllAttachments();
		if (downloadAttachments) {
	    	// grab remotes if local does not exist
	    	for (String remotePath : remoteAttachments) {
	    		// Files already present locally are never downloaded again, even if their content
	    		// differs. ".ds_store" files are skipped regardless of case.
	    		if (localAttachments.contains(remotePath) || remotePath.toLowerCase().endsWith(".ds_store"))
	    			continue;
	    		try (InputStream in = remoteStorage.readFile(SYNC_FILE_TXN_PATH_PREFIX + "/" + ATTACHMENTS_FOLDER + "/" + remotePath)) {
	    			localStorage.writeFile(ATTACHMENTS_FOLDER + "/" + remotePath, in);

	    		} catch (Exception e) {
	    			System.err.println("Warning: error trying to retrieve attachment file: " + ATTACHMENTS_FOLDER+"/"+remotePath + ": " + e);
	    		}
	    	}
    	}
    	// push to remote if they don't exist
    	for (String localPath : localAttachments) {
    		// Attachments are only ever added, never deleted, on both sides. Existing remote
    		// copies are not overwritten.
    		if (remoteAttachments.contains(localPath))
    			continue;
    		try (InputStream in = localStorage.readFile(ATTACHMENTS_FOLDER + "/" + localPath)) {
    			remoteStorage.writeFile(SYNC_FILE_TXN_PATH_PREFIX + "/" + ATTACHMENTS_FOLDER + "/" + localPath, in);
    		} catch (Exception e) {
    			System.err.println("Warning: error trying to push attachment file: " + ATTACHMENTS_FOLDER+"/"+localPath + ": " + e);
    		}
    	}
	}
	
	private void walkStorage(SyncFolder storage, String basePath, String subfolder, boolean includeFiles, boolean includeFolders, List<String> allPaths) {
		// A slash is added only between a non-empty base and subfolder. For example, "v3/attach"
		// with "photos" becomes "v3/attach/photos".
		if (basePath.length()>0 && !basePath.endsWith("/") && subfolder.length()>0)
			basePath = basePath + "/";
		String folderToWalk = basePath + subfolder;
		// errors while scanning are logged and skipped so the rest of the tree is still walked
		if (includeFiles) {
			try {
				if (storage.exists(folderToWalk)) {
					for(String filename : storage.listFiles(folderToWalk)) {
						// Paths are recorded relative to the base, so local and remote lists
						// compare directly. For example, "photos/a.jpg" inside "photos", and
						// "/a.jpg" at the top level.
						allPaths.add(subfolder+"/"+filename);
					}
				}
			} catch (Exception e) {
				System.err.println("Error when scanning for attachment files under folder '" + folderToWalk + "': " + e);
			}
		}

		try {
			for(String dirname : storage.listSubfolders(basePath + subfolder)) {
				// Subfolders are walked depth-first. An error in one folder is logged and skipped,
				// and its siblings are still scanned.
				String dirpath = subfolder + (subfolder.length() > 0 ? "/" : "") + dirname;
				if (includeFolders) {
					allPaths.add(dirpath);
				}
				walkStorage(storage, basePath, dirpath, includeFiles, includeFolders, allPaths);
			}
		} catch (Exception e) {
			System.err.println("Error when scanning for attachment subfolders: " + e);
		}
	}

    /**
     * collects all local outgoing transaction files into one buffer and uploads it to the sync folder
     * @return true if transactions were uploaded
     * @throws Exception
     */
    private boolean pushOutgoingTxns() throws Exception {
        synchronized(pushLock) {
            if (DEBUG) System.err.println("in pushOutgoingTxns()");
            
            boolean hasOutgoingBuffer = false;
            long totalBytesToUpload = 0;
            
            ArrayList<String> filesToUpload = new ArrayList<String>();
            // The current log is closed and renamed first, so txns written up to this moment are
            // part of this upload.
            syncTxnLogToStorage();
            
            // copy all outgoing files into the buffer file so we can attempt to upload them in one big batch
            for(String outFilePath : storage.listFiles(OUTGOING_PATH)) {
                if (outFilePath.endsWith(".txn")) {
                	filesToUpload.add(OUTGOING_PATH + "/" + outFilePath);
                }
            }
            if (filesToUpload.size() > 0) {
                hasOutgoingBuffer = true;
                OutputStream out = storage.openFileForWriting(UPLOAD_BUFFER_FILE_NAME);
                try {
	                for (String txnFileName : filesToUpload) {
	                	if (DEBUG) System.err.println("adding local txn file to upload buffer: " + txnFileName);
	                	InputStream in = null;
	                	try {
	                		in = storage.openFileForReading(txnFileName);
	                		totalBytesToUpload += IOUtils.copyStream(in, out);
	                	} catch (IOException ioe) {
	                		// A cause ending in BadPaddingException skips only that file's
	                		// remainder and keeps the batch going. Any other IOException aborts
	                		// the push and leaves every local .txn file in place.
	                		Throwable cause = ioe.getCause();
	                		if (cause != null && (cause.getClass().getName().endsWith("BadPaddingException"))) {
	                			System.err.println("warning: txn file '" + txnFileName + "' may have been corrupted. Skipping the remainder, but it may be best to delete it");
	                		} else {
	                			throw ioe;
	                		}
	                	} finally {
	                		out.write('\n'); // different platforms might be out of sync with reader encodings if written with platform-specific newline
	                		if (in != null)
	                			in.close();
	                	}
	                }
                } finally {
                	out.close();
                }
                if (DEBUG) {
                	System.err.println("pushing transactions: >>>>>");
                	IOUtils.copyStream(storage.openFileForReading(UPLOAD_BUFFER_FILE_NAME), System.err);
                	System.err.println("<<<< pushing transactions");
                }
            }
            
            if (!hasOutgoingBuffer)
                return false;
            else if (DEBUG) {
                System.err.println("there are txns to buffer in the outgoing file (numbytes:" + totalBytesToUpload + ")");
            }

            try {
                // Each upload gets a random UUID name so uploads from different devices never
                // collide in the remote folder.
                String txnFileName = StringUtils.stripNonFilenameSafeCharacters(UUID.randomUUID().toString()) + "." + OUTGOING_TXN_FILE_EXTENSION;
                String outgoingTxnFile = SYNC_FILE_TXN_PATH_PREFIX + "/" + txnFileName;

                if (DEBUG) {
                    System.err.println("uploading buffer file to syncFolder");
                }
                InputStream in = storage.openFileForReading(UPLOAD_BUFFER_FILE_NAME);
                // only mark the file as processed/deleteable if it made it in there safely
                try {
                	// The order below matters. The remote write must succeed before the upload is
                	// marked processed, moved into the incoming folder and its source files
                	// deleted. If it throws, the catch returns false and the same .txn files are
                	// retried next pass.
                	syncFolder.writeFile(outgoingTxnFile, in);
                } finally {
                	in.close();
                }
                // Marking the upload processed stops pullIncomingTxns from downloading and
                // re-applying this device's own txns.
                this.processedTxnFiles.put(txnFileName, System.currentTimeMillis());
    
                // uploaded bits have become incoming
                this.storage.moveFile(UPLOAD_BUFFER_FILE_NAME, INCOMING_PATH + "/" + txnFileName);
                for (String txnFileToDelete : filesToUpload) {
                	this.storage.delete(txnFileToDelete);
                }

                return true;
            } catch (Exception e) {
                System.err.println("Error uploading outgoing transactions: "  + e);
                e.printStackTrace(System.err);
            }
            return false;
        }
    }

    public synchronized void goneAway() {
        if (!keepSyncing) {
            // already called
            return;
        }
        // Only the first call has an effect, because later calls find keepSyncing already false.
        this.keepSyncing = false;
        
        // No thread to wake when syncing never started.
        SyncThread syncThread = this.syncThread;
        if (syncThread != null) {
            synchronized (syncThread) {
                syncThread.notify();
            }
        }
    }

	
    /**
     * Applies and records the txn as added to a set (which is written to the outgoing txns file).  
     * Will be automatically synced to remote locations as soon as possible.
     * 
     * Most document object operations which result in changes to disk should typically wind up in this method through some chain.
     * 
     * @param txn
     */
    public void addTxn(SyncRecord txn) throws Exception {
    	// Any "ts" the caller set is overwritten with the current time. It is set before
    	// serializing so the logged copy and the applied copy carry the same stamp.
    	txn.put("ts", System.currentTimeMillis());
    	
        synchronized(pushLock) {
            String txnString = txn.writeToString();
            byte[] buf;
        	try {
				buf = txnString.getBytes("UTF8");
			} catch (UnsupportedEncodingException e) {
				buf = txnString.getBytes();
			}
            OutputStream out = getOutgoingTxnFile();
            out.write(buf);
            out.flush();
            pushLock.notifyAll();
            
        }
        // This is applied only after the record has reached the outgoing log, outside pushLock.
        // applyTxn takes docLock on its own.
        applyTxn(txn, false);
    }

    
    /**
     * Applies and records the txns as added to a set (which is written to the outgoing txns file).  
     * Will be automatically synced to remote locations as soon as possible.
     * 
     * Most document object operations which result in changes to disk should typically wind up in this method through some chain.
     * 
     * @param txns
     */
    public void addTxns(List<SyncRecord> txns) throws Exception {
        synchronized(pushLock) {
        	byte[] buf;
        	OutputStream out = getOutgoingTxnFile();
        	for (SyncRecord txn : txns) {
              	long lastModTime = txn.getLong("ts", 0);
              	long txnTimestamp = System.currentTimeMillis();
            	// This keeps a new write ahead of the timestamp the record already carries, even
            	// when that stamp is ahead of this clock. For example, a stored ts of 5000 with a
            	// clock reading of 4000 gives 5001, so applyTxn won't drop the change as obsolete.
            	if (lastModTime > txnTimestamp) {
            		txnTimestamp = lastModTime+1;
            	}
              	
              	txn.put("ts", txnTimestamp);
              	// Unlike addTxn, each record is applied before it is written, and the whole batch
              	// is written under pushLock so no push can split it.
              	applyTxn(txn,false);
                String txnString = txn.writeToString();
                try {
    				buf = txnString.getBytes("UTF8");
    			} catch (UnsupportedEncodingException e) {
    				buf = txnString.getBytes();
    			}
                out.write(buf);
        	}
	        pushLock.notifyAll();
        }
    }
	
    
	/**
	 * merges single transaction info into app state.
	 * @param txnDict
	 * @return true if this was a delete operation, an update of an existing item, or an obsolete txn; false otherwise
	 */
	boolean applyTxn(SyncRecord txnDict, boolean allNewTxn) {
		synchronized(this.docLock) {
			String itemID = txnDict.get("id");
	
			// Records without an "id" are ignored and count as neither deletion nor update.
			if (itemID == null) {
				return false;
			}
				
			boolean special = false;
	
			// With allNewTxn (trunk loading) the item lookup is skipped, so every non-delete
			// record goes to handleNewItem and never to handleItemUpdated.
			SyncableItem item = allNewTxn ? null : doc.itemForID(itemID);
			if (!allNewTxn && item == null) {
				// look the item up by its netsync.guid, since the first time it was loaded we could only go off of the local ID
				item = doc.itemForID(txnDict.get("netsync.guid"));
			}
			String txnType = txnDict.getLabel();
	
			Long deletedTime = deletedItems.get(itemID); 
			// Last-writer-wins check. The txn is compared with the newer of the item's own sync
			// timestamp and any recorded deletion time for that id. For example, with an item at
			// 1000, a deletion at 1500 and a txn stamped 1200, the existing timestamp is 1500 and
			// the txn is dropped, so a late modification can't bring a deleted item back.
			long existingTimestamp = Math.max(item == null ? 0 : item.getSyncTimestamp(), (deletedTime == null ? 0 : deletedTime));
			// A record with no "ts" counts as Long.MAX_VALUE, so it is never treated as obsolete.
			long newTimestamp = txnDict.getLong("ts", Long.MAX_VALUE);
			if (newTimestamp < existingTimestamp) {
				if (special) System.err.println("SPECIAL: NOT updating (obsoleted): " + txnType + " from " + new Date(newTimestamp) + " because it's older than " + new Date(existingTimestamp));
				// txns get processed oldest to newest; if this txn is older than the last-processed modification, then ignore it
	            return true; // in case it hasn't been added to the synced file and we need other clients to be able to remove it
			}
			if (special) System.err.println("SPECIAL: applying " + txnType + " with date: " + new Date(newTimestamp) + " (previous update: " + new Date(existingTimestamp) + ")");
	
			// "del" matches in any case, but the "del." prefix form is case-sensitive.
			if(txnType.equalsIgnoreCase(TXN_TYPE_DEL) || txnType.startsWith(TXN_TYPE_DEL_PREFIX)) {
				if (doc.getIsFinishedInitialLoad()) {
					System.err.println("removing: " + itemID);
				}
				// first handle removal, and then map removal
				doc.handleItemRemoved(itemID);
				// The deletion time is kept per id so later-arriving older txns for that id are
				// rejected by the timestamp check above.
				deletedItems.put(itemID, newTimestamp);
				doc.allSyncableItems.remove(itemID);
	            return true; // in case it hasn't been added to the synced file and we need other clients to be able to remove it
	        } else if (item != null) {
				doc.handleItemUpdated(item, txnDict);
				doc.allSyncableItems.put(itemID, item);
	            return true; // in case it hasn't been added to the synced file and we need other clients to be able to prune older versions
	        } else {
				SyncableItem newItem = doc.handleNewItem(txnDict);
				if (newItem != null)
					doc.allSyncableItems.put(itemID, newItem);
			}
	
			return false;
		}
	}

}
