/*
 * Lets the user pick a financial institution in the OFX signup wizard from a list that is
 * downloaded on a background thread, checked against a signed digest and narrowed by a search box.
 * activated stores the wizard and starts FIRetriever, which clears the lists and then hands the
 * verified table to FIInfoDisplayer on the event thread. The displayer fills fullfiTableModel, the
 * master list, and fiTableModel, the visible list. Each edit in the search box rebuilds the
 * visible list from the master list, and itemSelected keeps selectedFi and the Next button in step
 * with the list selection. storeValues turns the chosen entry into an OnlineService and returns
 * the next wizard pane.
 */
package com.pelnovia.apps.md.view.gui.ofxsetup;

import com.zaltaria.pelnovia.model.AccountBook;
import com.zaltaria.pelnovia.model.OnlineService;
import com.zaltaria.util.StreamTable;
import com.zaltaria.util.StreamVector;
import com.zaltaria.util.StringUtils;
import com.pelnovia.apps.md.controller.Main;
import com.pelnovia.apps.md.view.gui.MDAction;
import com.pelnovia.apps.md.view.gui.PelnoviaGUI;
import com.pelnovia.apps.md.view.gui.Wizard;
import com.pelnovia.apps.md.view.gui.WizardPane;
import com.pelnovia.awt.GridC;
import com.pelnovia.awt.JLinkLabel;
import com.pelnovia.awt.QuickSearchField;
import com.pelnovia.security.KeyUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** chooser UI for the possible OFX services to use */
public class OFXNewFIPanel
  extends JPanel
  implements WizardPane {

  private OFXSignupWizard signupWizard;
  /**
   * Null until activated runs, so itemSelected skips the button update before then, and the manual
   * link's action relies on it having been set.
   */
  private Wizard     wizard = null;
  private JLabel messageField;
  private JLabel          loadingLabel;
  private JTextField searchBox;

  /**
   * Backs fiList and is rebuilt by filterTable from fullfiTableModel, which holds every downloaded
   * entry that passed the version check.
   */
  private DefaultListModel<FIInfo> fiTableModel;
  private DefaultListModel<FIInfo> fullfiTableModel;
  private JList<FIInfo> fiList;
  private JScrollPane     fiTableScroller;

  private FIInfo  selectedFi       = null;
  /**
   * filterTable refills it with the same entries as the visible list, and FIInfoDisplayer replaces
   * it with the parsed entries that pass the version check.
   */
  private ArrayList<FIInfo> matches = new ArrayList<FIInfo>();

  private PelnoviaGUI mdGUI;

  OFXNewFIPanel(OFXSignupWizard ofxSignupWizard) {
    super(new GridBagLayout());

    signupWizard = ofxSignupWizard;
    mdGUI        = ofxSignupWizard.mdGUI;

    // On macOS a plain text field gets the search-variant client property; elsewhere a
    // QuickSearchField is used, and both feed filterTable through the same document listener.
    if (PelnoviaGUI.isMac) {
      searchBox = new JTextField("", 30);
      searchBox.putClientProperty("JTextField.variant", "search");
    } else {
      searchBox = new QuickSearchField(getBackground());
    }
    // link that switches to the manual FI panel
    JLinkLabel manualLink = new JLinkLabel(new MDAction(mdGUI, "new_manual_fi") {
      public void actionPerformed(ActionEvent evt) {
        wizard.showPane(new OFXManualFIPanel(signupWizard));
      }
    });

    messageField  = new JLabel(mdGUI.getStr("dling_fi_list"));
    loadingLabel  = new JLabel(mdGUI.getStr("dling_fi_list"));
    fiTableModel = new DefaultListModel<FIInfo>();
    fullfiTableModel = new DefaultListModel<FIInfo>();
    fiList = new JList<FIInfo>(fiTableModel);
    fiList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Binds Enter to the action key okButtonPressed while focus is in the list or inside it.
    fiList.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(
      KeyEvent.VK_ENTER, 0), "okButtonPressed");
    fiList.setBackground(mdGUI.getColors().defaultBackground);
    fiList.setForeground(mdGUI.getColors().defaultTextForeground);
    fiList.setCellRenderer(new FIInfoRenderer());
    fiList.setOpaque(true);

    add(messageField, GridC.getc(0, 1).wx(1).fillboth().insets(0, 0, 16, 0));
    add(searchBox, GridC.getc(0, 2).wx(1).fillx().insets(0, 0, 10, 0));
    add(fiTableScroller = new JScrollPane(fiList), GridC.getc(0, 3).wxy(1, 1).
       fillboth().insets(0, 2, 0, 2));
    add(manualLink, GridC.getc(0, 4).west().insets(4, 0, 10, 0));

    fiList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        itemSelected();
      }
    });

    searchBox.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent evt) {
        filterTable();
      }

      public void removeUpdate(DocumentEvent evt) {
        filterTable();
      }

      public void insertUpdate(DocumentEvent evt) {
        filterTable();
      }
    });

    // wizard is still null here, so this call only records the empty selection.
    itemSelected();
  }

  public boolean isLastPane() {
    return false;
  }

  public void goneAway() {
  }

  public JComponent getPanel() {
    return this;
  }

  public void activated(Wizard wizard) {
    this.wizard = wizard;
    // initialize the state of the buttons
    itemSelected();
    // The download runs off the event thread, and each activation starts a new retriever that
    // begins by clearing all lists.
    new Thread(new FIRetriever()).start();
  }

  /**
   * Returns null, and so gives no next pane, when nothing is selected or bootstrap_url is not a
   * valid URL; a missing entry makes the URL constructor throw, and that is handled the same way.
   */
  public synchronized WizardPane storeValues() {
    FIInfo fi = selectedFi;
    if (fi == null)
      return null;
    String bootstrapURLStr = fi.info.getStr("bootstrap_url", null);
    // make sure the URL is valid before we assume anything
    URL bootstrapURL = null;
    try {
      bootstrapURL = new URL(bootstrapURLStr);
    } catch (Exception e) {
      System.err.println("bad bootstrap URL: " + bootstrapURLStr);
      return null;
    }
    AccountBook book = signupWizard.getBook();

    // see if there's already a service with this FI
    OnlineService service = null;
    // Every existing service is checked and the last one that isSameAs the entry wins; a new
    // OnlineService is built only when none matches.
    for (OnlineService svc : book.getOnlineInfo().getAllServices()) {
      if (svc.isSameAs(fi.info)) {
        service = svc;
      }
    }

    if (service == null) {
      service = new OnlineService(book, selectedFi.info);
    }

    // Message set 1 gets the bootstrap URL and the profile is flagged for an update, whether the
    // service is new or reused.
    service.setMsgSetURL(1, bootstrapURL);
    service.setProfileUpdateNeeded();

    return signupWizard.initialPaneForService(service);
  }

  /**
   * Copies the list selection into selectedFi and, once a wizard is attached, enables Next only
   * when an entry is selected.
   */
  private void itemSelected() {
    selectedFi = fiList.getSelectedValue();
    if (wizard != null)
      wizard.setNextButtonEnabled(selectedFi != null);
  }

  /**
   * Splits the search text on spaces into lowercase tokens and keeps each master entry whose
   * lowercase name contains every token, in any order: "first bank" matches "Bank of First City".
   * Blank text yields no tokens and keeps all entries.
   */
  private void filterTable() {
    String matchText = searchBox.getText();
    if (matchText == null)
      matchText = "";
    ArrayList<String> tokens = new ArrayList<String>();
    for (String token : StringUtils.splitIntoList(matchText, ' ')) {
      token = token.trim().toLowerCase();
      if (!StringUtils.isBlank(token))
        tokens.add(token);
    }
    // assemble the matches
    matches.clear();

    // Clearing the visible list drops the selection, so itemSelected runs at once to disable Next
    // while the list is rebuilt.
    fiTableModel.clear();
    itemSelected();

    for (int i = 0; i < fullfiTableModel.size(); i++) {
      FIInfo fiInfo = fullfiTableModel.get(i);
      String lowerName = fiInfo.lowerName;
      boolean allTokensMatch = true;
      for (String token : tokens) {
        if (!lowerName.contains(token)) {
          allTokensMatch = false;
          break;
        }
      }
      if (allTokensMatch) {
        fiTableModel.addElement(fiInfo);
        matches.add(fullfiTableModel.get(i));
      }
    }

    // The first match is selected, so Next stays enabled whenever any entry matches.
    if (fiTableModel.size() > 0)
      fiList.getSelectionModel().setSelectionInterval(0, 0);

    itemSelected();

  }

  /** thread to retrieve the FIs through the URLs */
  private class FIRetriever
    implements Runnable {

    StreamTable response = new StreamTable();
    private Exception error = null;

    public void run() {
      // get rid of the matches from our last run, on the event thread that shows them
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          matches.clear();
          fiTableModel.clear();
          fullfiTableModel.clear();
          itemSelected();
        }
      });
      // Runs on this background thread and leaves either a verified response or a stored error; on
      // failure the displayer gets the initial empty table.
      doLookup();
      // invoke later to update the table and buttons
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          new FIInfoDisplayer(response).run();
          itemSelected();
          if (error != null)
            mdGUI.showErrorMessage(error);
        }
      });
    }

    /**
     * Downloads the signature table first, then reads the FI list through a DigestInputStream and
     * compares the digest with digest_bytes. It then verifies signature over that digest with the
     * public key chosen by key_version. Any failure throws, and the catch stores it in error,
     * which the retriever later shows.
     */
    private void doLookup() {
      try {
        String urlStr;
        String sigURLStr;

        if (Main.DEBUG) {
          urlStr = "http://fi-list.example/synch/app/debug/fi2004.dict";
          sigURLStr = "http://fi-list.example/synch/app/debug/fi2004.sig";
        } else {
          urlStr = "http://fi-list.example/synch/app/fi2004.dict";
          sigURLStr = "http://fi-list.example/synch/app/fi2004.sig";
        }

        // get the table of signature information
        StreamTable sigInfo = new StreamTable();
        URL sigURL = new URL(sigURLStr);
        URLConnection sigConn = sigURL.openConnection();
        InputStream sigInfoIn = sigConn.getInputStream();
        try {
          sigInfo.readFrom(sigInfoIn);
        } finally {
          sigInfoIn.close();
        }

        // grab the FI list and check that it's signed
        MessageDigest digest = null;
        // The algorithm defaults to SHA-1 when digest_alg is absent; only sha1 and md5 are
        // accepted, and any other value aborts the lookup.
        String digestType = sigInfo.getStr("digest_alg", "sha1");
        if (digestType.equals("sha1"))
          digest = MessageDigest.getInstance("SHA-1");
        else if (digestType.equals("md5"))
          digest = MessageDigest.getInstance("MD5");
        else
          throw new Exception("Security error: Unknown digest type: " +
                              digestType);
        // read in the data while computing the digest, and check
        // that the signature is valid.
        URL url = new URL(urlStr);
        URLConnection conn = url.openConnection();
        DigestInputStream digestIn = new DigestInputStream(conn.
          getInputStream(), digest);
        digestIn.on(true);
        StreamTable tmpResponse = new StreamTable();
        try {
          tmpResponse.readFrom(digestIn);
          // read to the end so the digest covers all of the content
          while (digestIn.read() >= 0)
            ; // empty loop body
        } finally {
          digestIn.close();
        }
        // now check that the signature matches our content
        byte[] digestBytes = digest.digest();
        // The hex digest_bytes from the signature table must equal the computed digest, or the
        // list is rejected before the signature is checked.
        if (!MessageDigest.isEqual(digestBytes, StringUtils.decodeHex(sigInfo.
          getStr("digest_bytes", "")))) {
          throw new Exception("Security error: content check failed");
        }

        // get the appropriate public key and ensure that the signature matches
        // the digest
        int keyVersion = sigInfo.getInt("key_version", 0);
        PublicKey pubKey = KeyUtil.getPublicKey(
          "/com/pelnovia/apps/md/etc/pubkeys/"+keyVersion+".dict");

        byte[] signatureBytes = StringUtils.decodeHex(sigInfo.getStr("signature",
          ""));
        // The verifier takes its algorithm from the key, is initialized with that key, and is fed
        // the digest bytes rather than the list content.
        Signature sig = Signature.getInstance(pubKey.getAlgorithm());
        sig.initVerify(pubKey);
        sig.update(digestBytes);
        if (!sig.verify(signatureBytes)) {
          throw new Exception("Security error: invalid signature");
        }
        // ready to go without exceptions, take over the live data
        response = tmpResponse;
      } catch (Exception e) {
        if (Main.DEBUG)
          e.printStackTrace(System.err);
        error = e;
      }
    }
  }

  /** when the FI list is returned, interprets it and displays it */
  private class FIInfoDisplayer
    implements Runnable {

    private StreamTable response;

    FIInfoDisplayer(StreamTable aResponse) {
      response = aResponse;
    }

    /**
     * An override_msg hides the list and shows only that message. Otherwise the matches vector is
     * unpacked, skipping elements that are not tables, and each entry is version-checked before it
     * is added to both list models.
     */
    public void run() {
      // check for override messages and other disappearing act messages
      String overrideMessage = response.getStr("override_msg", null);
      String ifNoneAvailableMessage = response.getStr("no_fis_msg", null);
      String infoMessage = response.getStr("extra_msg", null);
      if (overrideMessage != null) {
        messageField.setText(overrideMessage);
        messageField.setVisible(true);
        fiTableScroller.setVisible(false);
      } else {
        Object matchesObj = response.get("matches");
        // unpack the matches list into the matches array
        matches = new ArrayList<FIInfo>();
        if (matchesObj instanceof StreamVector) {
          StreamVector matchesVector = (StreamVector)matchesObj;
          for (Object matchObj : matchesVector) {
            if (matchObj instanceof StreamTable) {
              matches.add(new FIInfo((StreamTable)matchObj));
            }
          }
        }
        // trim FIs that aren't supported in this version of Pelnovia from the list
        // and then build the list display
        int matchCount = 0;
        for (int i = 0; matches != null && i < matches.size(); i++) {
          FIInfo match = matches.get(i);
          int minVersion = match.info.getInt("min_version", 0);
          int maxVersion = match.info.getInt("max_version", 99999999);
          // An entry is kept only when 1691 lies within its min_version to max_version range. The
          // defaults 0 and 99999999 let a missing bound pass, so an entry whose only bound is
          // min_version 2000 is dropped.
          if (1691 >= minVersion && 1691 <= maxVersion) {
            matchCount++;
            // Both models are only appended to here; the retriever's first invokeLater was queued
            // earlier on the same event thread, so they are already cleared.
            fiTableModel.addElement(match);
            fullfiTableModel.addElement(match);
          } else {
            // Removing at index i shifts the next entry down into that slot, so i is stepped back
            // to visit it.
            matches.remove(i);
            i--;
          }
        }
        // make sure an item is selected
        if (fiTableModel.size() > 0)
          fiList.setSelectedIndex(0);

        itemSelected();

        // did we not find anything and is there a backup message?
        if (matchCount == 0 && ifNoneAvailableMessage != null) {
          messageField.setText(ifNoneAvailableMessage);
          messageField.setVisible(true);
          fiTableScroller.setVisible(false);
        } else if (infoMessage != null) {
          // there may still be an informational message to display
          messageField.setText(infoMessage);
          messageField.setVisible(true);
          fiTableScroller.setVisible(true);
        } else {
          // the list is loaded, so the downloading message goes
          messageField.setVisible(false);
        }
      }
    }
  }

  /**
   * Wraps one downloaded table entry and caches its fi_name, which is empty when absent, along
   * with the lowercase copy that filterTable searches.
   */
  class FIInfo {
    StreamTable info;
    String name;
    String lowerName;

    FIInfo(StreamTable info) {
      this.info = info;
      name = info.getStr("fi_name", "");
      lowerName = name.toLowerCase();
    }
  }

  /**
   * Shows each entry by its name instead of toString, with each row at least 30 pixels high.
   */
  class FIInfoRenderer extends DefaultListCellRenderer {
    public FIInfoRenderer() {
      super();
    }


    @Override
    public Dimension getPreferredSize() {
      Dimension prefSz = super.getPreferredSize();
      prefSz.height = Math.max(prefSz.height, 30);
      return prefSz;
    }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected,
                                                  boolean cellHasFocus) {
      if (value instanceof FIInfo) {
        FIInfo info = ((FIInfo)value);
        Component comp = super.getListCellRendererComponent(list, value, index,
          isSelected, cellHasFocus);
        // The superclass returns this same label, so setting the text afterwards replaces the
        // default toString text.
        setText(info.name);
        return comp;
      }
      return super.getListCellRendererComponent(list, value, index, isSelected,
        cellHasFocus);
    }
  }
}
