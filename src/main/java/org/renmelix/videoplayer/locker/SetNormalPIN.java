/*
 * Takes a new PIN typed twice. When both fields match and are not empty, it saves the PIN through
 * PINManager, marks "pin" as the lock type and closes. A mismatch shows a toast and keeps the
 * screen open, while two empty fields do nothing at all.
 */
package org.renmelix.videoplayer.locker;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.renmelix.videoplayer.ManageLockType;

import syncmedia.hdplayer.videoplayer.R;

public class SetNormalPIN extends AppCompatActivity {

    EditText pinEditText,confirmEditText;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_normal_pin);


        pinEditText= findViewById(R.id.setPIN);
        confirmEditText= findViewById(R.id.confirm);
        saveButton= findViewById(R.id.setNormalPIN);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty PIN is not saved.
                if(!pinEditText.getText().toString().isEmpty()
                        && pinEditText.getText().toString().equals(confirmEditText.getText().toString())){

                    // The PIN is saved before the lock type is set, so "pin" is recorded only
                    // after savePin returns.
                    PINManager.savePin(pinEditText.getText().toString(),
                            SetNormalPIN.this);

                    ManageLockType.setLockType("pin", SetNormalPIN.this);
                    finish();
                }

                // Evaluated even after finish() above; matching fields skip it, so a saved PIN
                // shows no toast.
                if(!pinEditText.getText().toString().equals(confirmEditText.getText().toString())){

                    Toast.makeText(SetNormalPIN.this, "Passwords not matched", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }
}
