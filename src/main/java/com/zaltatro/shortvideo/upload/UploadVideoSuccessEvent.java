package com.zaltatro.shortvideo.upload;

/**
 * Posted on the event bus when the user's short video has been uploaded: the pages that list the
 * user's own videos load them again.
 */
public class UploadVideoSuccessEvent {
}
