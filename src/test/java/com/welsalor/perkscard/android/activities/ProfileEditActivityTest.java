/*
 * Tests the profile edit screen: typed changes must reach the stub server's record for jane and
 * the app's current user. A user with no phone, address or opt-ins must still be editable.
 */
package com.welsalor.perkscard.android.activities;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.AppTestCase;
import com.welsalor.perkscard.android.BaseApplication;
import com.welsalor.perkscard.android.models.User;

import org.junit.Test;

public class ProfileEditActivityTest extends AppTestCase {

    @Test
    public void editedFieldsReachTheServerAndComeBack() throws Exception {
        saveSession("jane", "token-jane");
        app().setUser(BaseApplication.getUserFacade().getUser("jane"));
        ProfileEditActivity edit = start(ProfileEditActivity.class, null);
        type(edit, R.id.edit_first_name, "Janet");
        type(edit, R.id.edit_city, "Chatham");
        type(edit, R.id.edit_mobile_phone, "217-555-0199");
        click(edit, R.id.button_done);
        waitFor("the update", edit::isFinishing);

        // The server record stores firstname, address.city and phone.mobile. The stored password
        // must stay secret1 after the update.
        JsonObject stored = servers.user("jane");
        assertEquals("Janet", stored.get("firstname").getAsString());
        assertEquals("Chatham", stored.getAsJsonObject("address").get("city").getAsString());
        assertEquals("217-555-0199", stored.getAsJsonObject("phone").get("mobile").getAsString());
        assertEquals("secret1", stored.get("password").getAsString());
        // The app's current user must reflect the edit as well as the server.
        assertEquals("Janet", app().getCurrentUser().getFirstName());
        assertEquals("Chatham", app().getCurrentUser().getAddress().getCity());
    }

    @Test
    public void aUserWithoutPhoneAddressOrOptInsCanBeEdited() throws Exception {
        saveSession("jane", "token-jane");
        // The current user is built from the server record with phone, address and optins removed,
        // so the screen starts with those parts absent. The update must still create the address
        // on the server.
        JsonObject jane = servers.user("jane");
        jane.remove("phone");
        jane.remove("address");
        jane.remove("optins");
        app().setUser(new Gson().fromJson(jane, User.class));
        ProfileEditActivity edit = start(ProfileEditActivity.class, null);
        type(edit, R.id.edit_city, "Chatham");
        click(edit, R.id.button_done);
        waitFor("the update", edit::isFinishing);
        assertEquals("Chatham", servers.user("jane").getAsJsonObject("address").get("city").getAsString());
    }
}
