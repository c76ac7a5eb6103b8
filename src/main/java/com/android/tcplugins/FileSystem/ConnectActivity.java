/*
 * Edits one WebDAV connection, named by the scheme-specific part of the launching intent's data
 * URI, and manages named HTTP firewall entries. Firewalls live in the private "HTTPFIREWALLS"
 * preferences as tab-separated server, user and encoded password. They are listed in a spinner
 * after two fixed entries, and storeFirewall rewrites them and refreshes that list. onCreate loads
 * ConnectSettings and fills the form. saveConnection copies the form back into the same settings
 * object, persists it through MultiServer, schedules an operation broadcast and finishes.
 */
package com.android.tcplugins.FileSystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.tcplugins.WebDAV.R;

import java.util.Map;

public class ConnectActivity extends Activity {
   /**
    * Spinner contents: index 0 is "-", index 1 is the "new firewall" entry, and stored names start
    * at index 2. saveConnection reads this array by spinner position.
    */
   String[] firewallNames;
   private String[] firewallEntries;
   /**
    * The name the firewall dialog was opened for; storeFirewall compares it with the saved name to
    * detect a rename or deletion.
    */
   private String selectedFirewall;

   private ConnectSettings settings=null;
   Handler handler=new Handler();
   
   private static final String HTTP_PREFIX="http://";
   private static final String HTTPS_PREFIX="https://";
   
   /**
    * Stores "server\tuser\tencodedPass" under the given name. commit() writes synchronously before
    * returning.
    */
   private void saveFirewall(String name,String server,String username,String pass) {
      String tab="\t";
      String stored=server+tab+username+tab+Utilities.encodePassword(pass);
      SharedPreferences sp = getSharedPreferences("HTTPFIREWALLS",MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      editor.putString(name, stored);
      editor.commit();      
   }
   
   /**
    * Every non-null output is cleared first, so an unknown name yields empty strings and false.
    * Example: "proxy\tbob\tX" gives server "proxy", user "bob" and the decoded "X". The method
    * returns true only when the server part is non-empty.
    */
   private boolean loadFirewall(String name,String outServer[],String outUser[],String outPass[]) {
      boolean result=false;
      SharedPreferences sp = getSharedPreferences("HTTPFIREWALLS",MODE_PRIVATE);
      String settings=sp.getString(name, "");
      
      if (outServer!=null) outServer[0]="";
      if (outUser!=null) outUser[0]="";
      if (outPass!=null) outPass[0]="";
      
      if (settings.length()!=0) {
         int p1=settings.indexOf('\t');
         if (p1<0)
            p1=settings.length();
         if (outServer!=null) outServer[0]=settings.substring(0, p1);
         String tail=settings.substring(p1+1);
         p1=tail.indexOf('\t');
         if (p1<0)
            p1=tail.length();
         if (outUser!=null) outUser[0]=tail.substring(0,p1);
         if (outPass!=null) outPass[0]=Utilities.decodePassword(tail.substring(p1+1));         
         
         if (outServer[0].length()>0)
            result=true;         
      }
      return result;
   }
   
   private void populateFirewallSpinner() {
      Spinner spinner = (Spinner) findViewById(R.id.firewallSpinner);
      if (spinner!=null) {
         int selected=0;
         SharedPreferences sp;
         Map<String,?> values;
         sp = getSharedPreferences("HTTPFIREWALLS",MODE_PRIVATE);
         values = sp.getAll();
         
         // Two extra slots hold the fixed "-" and "new firewall" entries.
         firewallNames=new String[values.size()+2];
         firewallNames[0]="-";
         firewallNames[1]=getString(R.string.new_firewall);
         
         int i=2;
         // Names follow the iteration order of the map returned by getAll.
         for (String n:values.keySet()) {
            firewallNames[i]=n;
            // selected stays 0 ("-") when no stored name matches the connection's firewall.
            if ((settings.firewall!=null) && (n.equals(settings.firewall)))
               selected=i;
            i++;
         }
         
         ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, firewallNames);
         aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         spinner.setAdapter(aa);
         spinner.setSelection(selected,false);
         spinner.setOnItemSelectedListener(new FirewallItemSelectedListener(this));
         
         Button btn = (Button) findViewById(R.id.firewallButton);
         btn.setOnClickListener(new FirewallButtonListener(this));
         
      }
   }
   private void deleteFirewall(String name) {
      SharedPreferences sp = getSharedPreferences("HTTPFIREWALLS",MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      editor.remove(name);
      editor.commit();
   }

   protected final void showHelp() {
      ConnectDialogNoOpListener dOpListener=new ConnectDialogNoOpListener(this);
      new AlertDialog.Builder(this)
      .setTitle(getString(R.string.title_help))
      .setMessage(getString(R.string.helpServerDav))
      .setNegativeButton(getString(R.string.OK), dOpListener)
      .show();
   }

   public final void showFirewallDialog(String name) {
      selectedFirewall=name;
      String existingServer[]=new String[1];
      String existingUser[]=new String[1];
      String existingPass[]=new String[1];
      
      // The return value is ignored; for a new entry the fields simply start empty.
      loadFirewall(selectedFirewall,existingServer,existingUser,existingPass);
      
      Dialog d = new Dialog(this);
      d.setTitle(getString(R.string.title_firewall));
      d.setContentView(R.layout.firewall);

      EditText e2 = (EditText) d.findViewById(R.id.serverName);
      e2.setText(existingServer[0]);
      e2 = (EditText) d.findViewById(R.id.userName);
      e2.setText(existingUser[0]);
      e2 = (EditText) d.findViewById(R.id.password);
      // Turns off suggestions and masks the typed characters.
      e2.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
      e2.setTransformationMethod(PasswordTransformationMethod.getInstance());
      e2.setText(existingPass[0]);

      
      Button okb=(Button) d.findViewById(R.id.OK);
      Button cancelb=(Button) d.findViewById(R.id.Cancel);
      okb.setOnClickListener(new FirewallOkListener(this,d));
      cancelb.setOnClickListener(new DismissDialogListener(this,d));
      
      d.show();
   }
   
   public final void storeFirewall(String name,String user,String pass) {
      boolean changed=false;
      int l=name.length();
      // Opening the dialog on an existing entry and saving it under another name deletes the old
      // key. Saving with an empty name deletes it without writing a replacement.
      if ((selectedFirewall!=null) && (selectedFirewall.length()>0) && (!selectedFirewall.equals(name))) {
         deleteFirewall(selectedFirewall);
         changed=true;
      }
      if (l>0) {
         // The same string serves as both the preference key and the stored server.
         saveFirewall(name, name, user, pass);
         // Updating settings.firewall makes the rebuilt spinner select the entry just saved.
         settings.firewall=name;
         changed=true;
      }
      if (changed)
         populateFirewallSpinner();
   }
   
   /**
    * Returns false only when the server field is empty; otherwise it writes the settings, finishes
    * the activity and returns true. With dryRun the password is stored as the "\t" placeholder and
    * no broadcast is scheduled.
    */
   public final boolean saveConnection(boolean dryRun) {
       boolean success=false;
       EditText etext;
       CheckBox cbox;
       etext=(EditText) findViewById(R.id.serverName);
       String id=etext.getText().toString();
       if (id.length()==0)
          success=false;
       else {
          settings.serverName=id;
          settings.parseServerName(true);
          
          cbox = (CheckBox) findViewById(R.id.sslTls);
          // SSL without an explicit port defaults the port to 443.
          if (cbox.isChecked()) {
             settings.useSsl=true;
             if (!settings.hasPort)
                settings.port=443;
          }
          
          etext=(EditText) findViewById(R.id.userName);
          settings.userName=etext.getText().toString();
          etext=(EditText) findViewById(R.id.password);
          // "\t" marks a password that is not stored. It is used for a dry run, or when the field
          // stayed hidden because the user never chose to edit the password.
          if (dryRun || (etext.getVisibility()==View.GONE))
             settings.password="\t";
          else
             settings.password=etext.getText().toString();
          
          Spinner sp = (Spinner) findViewById(R.id.firewallSpinner);
          int f=sp.getSelectedItemPosition();
          // Positions 0 and 1 are not real firewalls, so they save as an empty firewall name.
          if (f>1)
             settings.firewall=firewallNames[f];
          else
             settings.firewall="";
          
          cbox = (CheckBox) findViewById(R.id.unicodeNames);
          settings.unicodeNames=cbox.isChecked();
          
          cbox = (CheckBox) findViewById(R.id.deleteBeforeUpload);
          settings.deleteBeforeUpload=cbox.isChecked();

          // persist the connection settings
          if ((settings.connectionName!=null) && (settings.connectionName.length()>0)) {
             String server;
             if (settings.useSsl && !settings.serverName.toLowerCase().startsWith(HTTPS_PREFIX))
                server=HTTPS_PREFIX+settings.serverName;
             else
                server=settings.serverName;
             if (settings.hasPort)
                server+=":"+settings.port;
             // When no editor is returned, none of the values below are written.
             SharedPreferences.Editor editor=MultiServer.putMainValueAndGetEditor(settings.context, settings.connectionName, server);
             if (editor!=null) {
                MultiServer.putStringOrRemove(editor, "server", server);
                MultiServer.putStringOrRemove(editor, "username", settings.userName);
                // The placeholder is kept as-is so it can still be recognised on load; real
                // passwords are encoded.
                MultiServer.putStringOrRemove(editor, "password", settings.password.equals("\t") ? settings.password : Utilities.encodePassword(settings.password));
                MultiServer.putStringOrRemove(editor, "remotedir", settings.remoteDir);
                // The "" key holds "0" when Unicode names are off and gets null when they are on.
                MultiServer.putStringOrRemove(editor, "", settings.unicodeNames ? null : "0");
                MultiServer.putStringOrRemove(editor, "deleteBeforeUpload", settings.deleteBeforeUpload ? "1" : null);
                MultiServer.putStringOrRemove(editor, "firewall", settings.firewall);
                MultiServer.commitEditor(editor);
             }
          }
       
          // execute the operation, but do it only after this activity ends
          if (!dryRun) {
             cbox = (CheckBox) findViewById(R.id.cryptPass);
             String operation;
             // "storepass" needs the checkbox to be visible and checked and the password to be
             // non-empty; every other case sends "refresh".
             if ((cbox.getVisibility()!=View.GONE) && cbox.isChecked() && (settings.password.length()>0))
                operation="storepass";
             else
                operation="refresh";
             // The handler was created on this activity's thread, so the runnable runs on that
             // thread 100 ms after finish().
             handler.postDelayed(new SendOpBroadcastRunnable(this,operation),100);
          }
          finish();
          success=true;
       }
       return success;
   }
   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setResult(0);

      setContentView(R.layout.connect);

      Uri uri=getIntent().getData();
      EditText etext;
      CheckBox cbox;
      Button btn;
      
      String id=uri.getSchemeSpecificPart();
      String pass=getIntent().getStringExtra("pass");

      boolean existing=true;
      try {
         // A throwing constructor is taken to mean a new connection; the form then keeps its empty
         // defaults.
         settings = new ConnectSettings(this,id);
         setTitle(getString(R.string.title_editConnection)+": "+id);
      }
      catch (Exception e) {
         existing=false;
         setTitle(R.string.title_newConnection);
      }

      btn = (Button) findViewById(R.id.help1);
      btn.setOnClickListener(new HelpClickListener(this));

      if (existing) {
         etext=(EditText) findViewById(R.id.serverName);
         String rootname=settings.serverName;
         if (settings.hasPort)
            rootname+=":"+settings.port;
         // Rebuilds the text the user typed. Example: server "host", explicit port 8080 and
         // remoteDir "files" give "host:8080/files".
         final String name=(settings.remoteDir.length()>0)?(rootname+"/"+settings.remoteDir):rootname;
         etext.setText(name);
         
         cbox = (CheckBox) findViewById(R.id.sslTls);
         if (settings.useSsl)
            cbox.setChecked(true);
         
         etext=(EditText) findViewById(R.id.userName);
         etext.setText(settings.userName);
         
         etext=(EditText) findViewById(R.id.password);
         etext.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
         etext.setTransformationMethod(PasswordTransformationMethod.getInstance());
         // "\t" means no saved password. If the caller passed a "pass" extra, it is shown with
         // cryptPass checked and the edit button hidden. Otherwise the password field and
         // cryptPass are hidden until editPass is pressed.
         if (settings.password.equals("\t")) {
            if (pass!=null) {
               settings.password=pass;
               etext.setText(settings.password);
               cbox = (CheckBox) findViewById(R.id.cryptPass);
               cbox.setChecked(true);
               btn = (Button) findViewById(R.id.editPass);
               btn.setVisibility(View.GONE);
            }
            else {
               etext.setVisibility(View.GONE);
               cbox = (CheckBox) findViewById(R.id.cryptPass);
               cbox.setVisibility(View.GONE);
               btn = (Button) findViewById(R.id.editPass);
               btn.setOnClickListener(new EditPassListener(this));
            }
         }
         else {
            btn = (Button) findViewById(R.id.editPass);
            btn.setVisibility(View.GONE);
            etext.setText(settings.password);
            // An empty saved password starts with cryptPass checked.
            if (settings.password.length()==0) {
               cbox = (CheckBox) findViewById(R.id.cryptPass);
               cbox.setChecked(true);
            }
         }
         
         cbox = (CheckBox) findViewById(R.id.unicodeNames);
         cbox.setChecked(settings.unicodeNames);
         
         cbox = (CheckBox) findViewById(R.id.deleteBeforeUpload);
         cbox.setChecked(settings.deleteBeforeUpload);
      }
      
      btn = (Button) findViewById(R.id.OK);
      btn.setOnClickListener(new ConnectSaveListener(this));
      btn = (Button) findViewById(R.id.Cancel);
      btn.setOnClickListener(new ConnectFinishListener(this));
      
      // This runs after the settings are loaded so that the connection's firewall can be
      // preselected.
      populateFirewallSpinner();
      // Only releases older than Froyo (API 8) get the delayed server-name layout adjustment.
      if (Utilities.getSdkVersion()<Build.VERSION_CODES.FROYO) {
         new Handler().postDelayed(new ServerNameLayoutRunnable(this),100);
      }
   }
}
