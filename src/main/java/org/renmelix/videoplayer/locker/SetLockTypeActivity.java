/*
 * Lets the user pick a PIN or pattern lock, and toggle fingerprint unlock, before opening the
 * matching setup screen. On creation it remembers the current lock type and clears it. The two
 * switches then keep each other exclusive and write the chosen type through ManageLockType as they
 * change. The start button opens the setup screen for the single checked switch and finishes this
 * screen. onDestroy writes back the remembered type.
 */
package org.renmelix.videoplayer.locker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.orhanobut.hawk.Hawk;

import org.renmelix.videoplayer.ManageLockType;
import org.renmelix.videoplayer.util.FingerprintHandler;
import org.renmelix.videoplayer.util.Security;

import syncmedia.hdplayer.videoplayer.R;

public class SetLockTypeActivity extends AppCompatActivity {

    SwitchCompat pinSwitch,patternSwitch;
    Button startButton;
    Context context;
    private SwitchCompat fingerprintSwitch;
    TextView fingerprintTips;
    private LinearLayout fingerprintLayout;
    private TextView fingerprintLabel;
    // the lock type in use when this chooser opened; it stays until a setup screen saves a new lock
    private String previousLockType;




    /**
     * If a pattern setup screen already exists in the task, CLEAR_TOP removes the activities above
     * it; finishing takes this chooser off the back stack.
     */
    private void openPatternSetup(){
        Intent i = new Intent(SetLockTypeActivity.this,SetPatternLockActivity.class);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Works like openPatternSetup but opens the PIN screen, adding a "try" extra that holds the
     * string "true".
     */
    private void openPinSetup(){

        Intent i= new Intent(SetLockTypeActivity.this,SetNormalPIN.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("try","true");
        startActivity(i);
        finish();


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_lock_type);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Set New Password");

        context=SetLockTypeActivity.this;

        patternSwitch= findViewById(R.id.setPattern);

        pinSwitch= findViewById(R.id.setNormalPINSwitch);
        startButton= findViewById(R.id.strt);
        fingerprintSwitch = findViewById(R.id.active_security_fingerprint_switch);
        fingerprintTips = findViewById(R.id.txt_fingerprint_tips);
        fingerprintLabel = findViewById(R.id.textView6);
        // start with no lock type selected
        previousLockType = ManageLockType.getLockType();
        ManageLockType.setLockType("",context);

        // Starts from the stored Hawk flag, false when unset. The switch itself ignores taps and
        // changes only through its row below.
        fingerprintSwitch.setChecked(Hawk.get("fingerprint_security_applock",false));
        fingerprintSwitch.setClickable(false);

        fingerprintLayout =  findViewById(R.id.ll_active_security_fingerprint);
        // Fingerprint controls appear only from API 23, Android 6.0, and only when
        // FingerprintHandler reports a fingerprint available; otherwise all three views are
        // removed from layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && new
                FingerprintHandler(SetLockTypeActivity.this, null).isFingerprintAvailable()) {
            fingerprintLayout.setVisibility(View.VISIBLE);
            fingerprintTips.setVisibility(View.VISIBLE);
            fingerprintLabel.setVisibility(View.VISIBLE);
        } else {
            fingerprintLayout.setVisibility(View.GONE);
            fingerprintTips.setVisibility(View.GONE);
            fingerprintLabel.setVisibility(View.GONE);
        }

        findViewById(R.id.ll_active_security_fingerprint).setOnClickListener(new
                                                                                     View.OnClickListener() {
                                                                                         @Override
                                                                                         public void
                                                                                         onClick(View view) {

                                                                                             // Toggling needs the PIN or pattern switch on, and
                                                                                             // the new switch state is passed to Security.
                                                                                             // Without either switch on, the switch is not
                                                                                             // changed and the tips are shown.
                                                                                             if (patternSwitch.isChecked()
                                                                                                     || pinSwitch.isChecked()) {
                                                                                                 fingerprintSwitch.setChecked(!fingerprintSwitch.isChecked());
                                                                                                 fingerprintTips.setVisibility(View.GONE);
                                                                                                 Security.setFingerprintEnabled(fingerprintSwitch.isChecked());
                                                                                                 Toast.makeText(context, "Fingerprint Application Lock is Enabled now", Toast.LENGTH_SHORT).show();
                                                                                             } else {
                                                                                                 fingerprintTips.setVisibility(View.VISIBLE);
                                                                                                 Toast.makeText(context, "Please Enter PATTERN or PIN lock to enable fingerprint lock to this Application.", Toast.LENGTH_SHORT).show();
                                                                                             }


    }
                                                                                 });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exactly one checked switch opens its setup screen, no checked switch shows a
                // toast, and two checked switches do nothing here.
                if(patternSwitch.isChecked() && !pinSwitch.isChecked())
                    openPatternSetup();

                if(!patternSwitch.isChecked() && pinSwitch.isChecked())
                    openPinSetup();

                if(!patternSwitch.isChecked() && !pinSwitch.isChecked()){
                    Toast.makeText(context,"Select your lock type",Toast.LENGTH_SHORT).show();
                }
            }
        });

        pinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {


                // Checking PIN unchecks pattern, whose listener then sees PIN on and leaves the
                // type as "pin".
                if(isChecked){
                    ManageLockType.setLockType("pin",context);
                    patternSwitch.setChecked(false);
                }

                // Turning PIN off turns pattern on, so once either is chosen the user cannot clear
                // both; the lock type is set to "tp" before the other listener sets it again.
                // When pattern turned PIN off, pattern is checked already and its type stays.
                if(!isChecked && !patternSwitch.isChecked()) {
                    ManageLockType.setLockType("tp",context);
                    patternSwitch.setChecked(true);
                }


            }
        });

        patternSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Mirror of the PIN listener: checking pattern writes "pattern" and unchecks PIN,
                // whose listener skips both branches because pattern is on.
                if(isChecked) {
                    ManageLockType.setLockType("pattern",context);
                    pinSwitch.setChecked(false);


                }

                // Turning pattern off while PIN is off writes "tp", then checks PIN. The PIN
                // listener then writes "pin" and unchecks pattern, which is already off, so no
                // further callback fires.
                if(!isChecked && !pinSwitch.isChecked()) {
                    ManageLockType.setLockType("tp",context);
                    pinSwitch.setChecked(true);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy and restores the type read in onCreate, replacing whatever
        // the switches wrote.
        ManageLockType.setLockType(previousLockType, context);
        super.onDestroy();
    }
}
