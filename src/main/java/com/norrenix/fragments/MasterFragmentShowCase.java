/*
 * A page like the registration one, with image, title, message and a fading close button. An
 * isActive flag and the page number together decide whether that button is forced visible. The
 * class also carries static RSA key helpers. They turn PKCS#8 private keys and X.509 public keys
 * into Base64 strings and back, and they write a public key out as PEM text with Bouncy Castle.
 * The key helpers share no state with the fragment and can be called without an instance.
 */
package com.norrenix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norrenix.R;
import com.norrenix.activities.ProfileMasterActivity;

import java.io.IOException;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.bouncycastle.openssl.PEMWriter;

public class MasterFragmentShowCase extends Fragment {
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String INT_PAGE = "INT_PAGE";
    SharedPreferences SP = null;
    SharedPreferences.Editor SPE = null;
    public static final String IS_ACTIVE="IS_ACTIVE";

    /**
     * The bundle is sized for 3 entries but receives five; Bundle grows, so all five are kept.
     * IS_ACTIVE and INT_PAGE together control the button's visibility in onCreateView.
     */
    public static final MasterFragmentShowCase newInstance(boolean isActive, int image, String title, String message, int page) {
        MasterFragmentShowCase f = new MasterFragmentShowCase();
        Bundle bdl = new Bundle(3);
        bdl.putInt("image", image);
        bdl.putString(EXTRA_TITLE, title);
        bdl.putString(EXTRA_MESSAGE, message);
        bdl.putInt(INT_PAGE, page);
        bdl.putBoolean(IS_ACTIVE, isActive);
        f.setArguments(bdl);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This opens the private "KeyPair" preferences and an editor through the host activity, so
        // the fragment must already be attached.
        SP = getActivity().getSharedPreferences("KeyPair", Activity.MODE_PRIVATE);
        SPE = SP.edit();


        String message = getArguments().getString(EXTRA_MESSAGE);
        String title = getArguments().getString(EXTRA_TITLE);
        boolean isActive=getArguments().getBoolean(IS_ACTIVE);
        int imageResource = getArguments().getInt("image");
        int page = getArguments().getInt(INT_PAGE);


        View v = inflater.inflate(R.layout.masterfragment_info_showcase_layout, container, false);
        TextView messageTextView = (TextView) v.findViewById(R.id.textView);
        TextView titleTextView = (TextView) v.findViewById(R.id.textViewHead);
        Button bttn = (Button) v.findViewById(R.id.master_info_button);
        // The button fades from transparent to opaque over two seconds.
        bttn.setAlpha(0f);
        bttn.animate().alpha(1f).setDuration(2000).start();
        ImageView im = (ImageView) v.findViewById(R.id.fragment_image);
        im.setImageResource(imageResource);
        bttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();

            }
        });
        // Visibility is forced only in two cases: page 3 when inactive, and page 2 when active.
        // Every other combination, for example active on page 3, keeps whatever visibility the
        // layout declares.
        if(isActive == false){
            if(page == 3){
                bttn.setVisibility(View.VISIBLE);
            }

        }
        else if(isActive == true){
            if(page == 2) {
                bttn.setVisibility(View.VISIBLE);

            }
        }

        titleTextView.setText(title);
        messageTextView.setText(message);
        return v;
    }

    /**
     * This starts ProfileMasterActivity on top of the current activity, using the fragment's own
     * startActivity.
     */
    private void startProfileActivity(){
        Intent intent = new Intent(getActivity(), ProfileMasterActivity.class);
        startActivity(intent);
    }

    /**
     * This decodes the Base64 text into PKCS#8 DER bytes and asks an RSA KeyFactory to build the
     * key. A malformed or non-RSA encoding makes generatePrivate throw GeneralSecurityException.
     * Bad Base64 makes Android's decoder throw IllegalArgumentException instead.
     */
    public static PrivateKey loadPrivateKey(String stored) throws GeneralSecurityException {
        // base64 decode the base64 encoded string
        byte[] decoded = Base64.decode(stored, Base64.DEFAULT);
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(decoded);
        // extract the private key
        KeyFactory kf = KeyFactory.getInstance("RSA");

        PrivateKey privKey=kf.generatePrivate(spec);
        // The decoded key bytes are zero-filled once the key object has been built, so this local
        // buffer no longer holds the raw key material.
        Arrays.fill(decoded, (byte) 0);
        return privKey;
    }

    /** Loads a public key. */
    public static PublicKey loadPublicKey(String stored) throws GeneralSecurityException {
        // The input is expected to be Base64 of an X.509 SubjectPublicKeyInfo, the same format
        // savePublicKey produces.
        byte[] data = Base64.decode(stored, Base64.DEFAULT);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(data);
        KeyFactory fact = KeyFactory.getInstance("RSA");
        return fact.generatePublic(spec);
    }
    /**
     * This is the inverse of loadPrivateKey. The RSA factory exports the key as a PKCS#8 spec, and
     * its bytes are Base64-encoded with DEFAULT flags, which add line breaks that the DEFAULT
     * decoder in loadPrivateKey accepts.
     */
    public static String savePrivateKey(PrivateKey priv) throws GeneralSecurityException {
        KeyFactory fact = KeyFactory.getInstance("RSA");
        PKCS8EncodedKeySpec spec = fact.getKeySpec(priv,
                PKCS8EncodedKeySpec.class);
        byte[] packed = spec.getEncoded();
        String key64 = Base64.encodeToString(packed, Base64.DEFAULT);

        // The encoded bytes are cleared after the string is made, so only the returned text
        // carries the key.
        Arrays.fill(packed, (byte) 0);
        return key64;
    }

    /**
     * This is the inverse of loadPublicKey: the public key is exported as an X.509 spec and its
     * DER bytes are Base64-encoded with line wrapping.
     */
    public static String savePublicKey(PublicKey priv) throws GeneralSecurityException {
        KeyFactory fact = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec spec = fact.getKeySpec(priv,
                X509EncodedKeySpec.class);
        byte[] packed = spec.getEncoded();
        return Base64.encodeToString(packed,Base64.DEFAULT);
    }
    /**
     * Serialises the given public key as PEM-armoured text into an in-memory writer and returns
     * that text.
     */
    public static String x509CertificateToPem( PublicKey key) throws IOException{
        StringWriter stringWriter = new StringWriter();
        PEMWriter pemWriter = new PEMWriter( stringWriter );
        pemWriter.writeObject(key);
        // Flushing before close makes sure the PEM output has reached the StringWriter before its
        // contents are read.
        pemWriter.flush();
        pemWriter.close();
        return stringWriter.toString();
    }

}
