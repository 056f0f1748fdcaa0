/*
 * Describes a file attached to a chat message and builds the download address for it. The URL
 * points at getfile.php under the app's API base. Its query string identifies the account, the
 * hashed registration id and the platform, and names the file. The same builder serves the full
 * file and its thumbnail through the thumb flag.
 */
package com.norrenix.messaging;

import com.norrenix.App;
import com.norrenix.utils.StringHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class GroupChatAttachment {
    public Long id;
    public Long message_id;
    public String download_no;
    public Long group_id;
    public String type;
    public String filename;
    public Long user_id;
    public Date created_at;

    public String getThumbUrl() {
        return getDownloadUrl(true);
    }

    public String getDownloadUrl() {
        return getDownloadUrl(false);
    }

    /**
     * The parameters are form-encoded in UTF-8 in a fixed order. thumb is "1" for the thumbnail
     * and "0" for the full file. group_id is only added when it is set, so a null group_id
     * produces no group_id parameter at all.
     */
    public String getDownloadUrl(boolean thumb) {
        String url =  App.getApp().getApiUrl() + "getfile.php";

           List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
            params.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
            params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
            params.add(new BasicNameValuePair("brand", "Virtual SIM"));

        params.add(new BasicNameValuePair("file", filename));
            params.add(new BasicNameValuePair("thumb", thumb ? "1" : "0"));
        if (group_id != null)
            params.add(new BasicNameValuePair("group_id", group_id.toString()));
         return url + "?" + URLEncodedUtils.format(params, "UTF-8");
    }
}
