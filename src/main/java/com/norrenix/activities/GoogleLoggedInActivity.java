/*
 * Shows the display name, email, account id and photo of the last Google account signed in on this
 * device, and offers a sign-out button. onCreate binds the views, builds a GoogleSignInClient that
 * asks for an ID token for the server client id plus the email, and fills the views from the
 * cached account. The client is kept in a field because signOut needs that same configured
 * instance. When sign-out completes, the activity relaunches itself so onCreate runs again against
 * the new sign-in state.
 */
package com.norrenix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.norrenix.R;

// this is simple activity used to display the info that we got from Google Sign In on successfull login
public class GoogleLoggedInActivity extends AppCompatActivity {

    Button sign_out;
    GoogleSignInClient mGoogleSignInClient;
    TextView nameTV;
    TextView emailTV;
    TextView idTV;
    ImageView photoIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_logged_in_activity);
        sign_out = findViewById(R.id.log_out);
        nameTV = findViewById(R.id.name);
        emailTV = findViewById(R.id.email);
        idTV = findViewById(R.id.id);
        photoIV = findViewById(R.id.photo);

        Log.d("MARLO", "----------2");
        String server_client_id = getString(R.string.server_client_id);
        // The ID token is requested for the server_client_id string resource, so the token is
        // issued for that backend; requestEmail asks for the account's email as well.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(server_client_id)
                        .requestEmail()
                        .build()
           );
        // get data of the last signed-in Google account
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(this);
        Log.d("MARLO", "google acct:" + acc);
        // With no cached account the text views and the photo keep whatever the layout defines,
        // and only the sign-out button does anything.
        if (acc != null) {
            String personName = acc.getDisplayName();
            String personEmail = acc.getEmail();
            String personId = acc.getId();
            Uri personPhoto = acc.getPhotoUrl();

            nameTV.setText("Name: " + personName);
            emailTV.setText("Email: " + personEmail);
            idTV.setText("ID: " + personId);
            Glide.with(this).load(personPhoto).into(photoIV);

        }

        sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
            }
        });

    }

    public void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Toast.makeText(GoogleLoggedInActivity.this, "Successfully signed out", Toast.LENGTH_SHORT).show();
                        // Starts a fresh copy of this activity and finishes the current one, so
                        // the screen is rebuilt from the cached account after sign-out.
                        startActivity(new Intent(GoogleLoggedInActivity.this, GoogleLoggedInActivity.class));
                        finish();
                    }
                });
    }
}
