package com.zaltatro.shortvideo.draft;

/** Posted on the event bus when the user's short video drafts changed: the pages that show them load them again. */
public class EditDraftEvent {
}
