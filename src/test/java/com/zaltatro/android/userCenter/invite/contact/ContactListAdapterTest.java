package com.zaltatro.android.userCenter.invite.contact;

import static org.junit.Assert.assertEquals;

import com.zaltatro.common.msgcenter.entity.KtvOpusMessage;
import com.zaltatro.framework.database.contact.ContactRegisterUserEntity;
import com.zaltatro.framework.database.contact.LocalContactEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The invite page's contact list, and the letter bar beside it that jumps to a letter's first row. */
@RunWith(RobolectricTestRunner.class)
public class ContactListAdapterTest {

    /** A registered user whom the opus answer takes off the list moves the letters below him up a row. */
    @Test
    public void aLetterJumpsToItsFirstRowAfterARowAboveItIsTakenOff() {
        ArrayList<LocalContactEntity> contacts = new ArrayList<>();
        ContactRegisterUserEntity user = new ContactRegisterUserEntity();
        user.setKgId(7L);
        contacts.add(contact("Ai", "A", user));
        contacts.add(contact("An", "A", null));
        contacts.add(contact("Bo", "B", null));
        HashMap<Long, KtvOpusMessage> opus = new HashMap<>();
        KtvOpusMessage message = new KtvOpusMessage();
        message.setStatus(1);
        opus.put(7L, message);

        // as the invite page fills its list when the follow answer comes
        ContactListAdapter adapter = new ContactListAdapter(null, RuntimeEnvironment.getApplication());
        adapter.setContacts(contacts, 0);
        adapter.applyKtvOpusMap(opus);

        assertEquals(2, adapter.getCount());
        assertEquals(0, adapter.getLetterPosition("A"));
        assertEquals(1, adapter.getLetterPosition("B"));
    }

    private static LocalContactEntity contact(String name, String letter, ContactRegisterUserEntity user) {
        LocalContactEntity contact = new LocalContactEntity();
        contact.setContactName(name);
        contact.setLetter(letter);
        contact.setKgUser(user);
        return contact;
    }
}
