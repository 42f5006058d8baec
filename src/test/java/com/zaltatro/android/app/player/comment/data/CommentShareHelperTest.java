package com.zaltatro.android.app.player.comment.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.sharev2.tools.KGShareMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A comment of a list shared from its comment page opens the share host and stays a comment of its own module. */
@RunWith(RobolectricTestRunner.class)
public class CommentShareHelperTest {
    @Test
    public void sharedCommentKeepsItsModule() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommentEntity comment = new CommentEntity("1001", "20002", "Lee", "");
        comment.moduleCode = "playlist_module";
        comment.setContent(new CommentContentEntity("Nice list"));

        CommentShareHelper.shareComment(activity, Initiator.create(1L), comment, "ABC123", "Singer - Night Song",
                "", 2, "", "", "", "42");

        Intent host = shadowOf(activity).getNextStartedActivity();
        assertNotNull(host);
        assertEquals(KGShareMainActivity.class.getName(), host.getComponent().getClassName());
        // the comment page reports, likes and answers this comment by its module afterwards
        assertEquals("playlist_module", comment.moduleCode);
    }
}
