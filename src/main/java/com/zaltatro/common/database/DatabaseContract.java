package com.zaltatro.common.database;

import android.net.Uri;

/**
 * The authorities of the app's content providers and their base URIs; the tables' contracts add
 * their paths to these. The manifest registers a provider under each authority.
 */
public interface DatabaseContract {

    /** The main database, kept by the main process. */
    String AUTHORITY = "com.zaltatro.android.remix.provider";
    String databaseAuthority = AUTHORITY;
    Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    Uri itemBaseUri = BASE_URI;
    String authority = AUTHORITY;
    /** The provider-level URI to which the contracts append the class name of their table's provider. */
    Uri CONTENT_URI = BASE_URI;
    Uri BASE_CONTENT_URI = BASE_URI;
    Uri databaseBaseUri = BASE_URI;

    /** The same tables as reached from the app's other processes. */
    String ALT_AUTHORITY_NAME = AUTHORITY + ".alt";
    Uri ALT_AUTHORITY = Uri.parse("content://" + ALT_AUTHORITY_NAME);
    Uri altBaseUri = ALT_AUTHORITY;
    Uri PROVIDER_URI = ALT_AUTHORITY;
    Uri ALT_AUTHORITY_2 = Uri.parse("content://" + AUTHORITY + ".alt2");
    /** Full SELECT statements (joins among them) go in the selection slot of these URIs. */
    Uri secondaryBaseUri = ALT_AUTHORITY;
    Uri BASE_JOIN_URI = ALT_AUTHORITY;
    Uri rootUri = ALT_AUTHORITY;
    Uri tertiaryBaseUri = ALT_AUTHORITY_2;

    /** Second and third databases (statistics; messages). */
    Uri SECONDARY_BASE_URI = Uri.parse("content://" + AUTHORITY + ".secondary");
    Uri TERTIARY_BASE_URI = Uri.parse("content://" + AUTHORITY + ".tertiary");

    /**
     * The forms of a table's URI that the contracts build besides their own (content://showIncomeTag/
     * table): the raw-SELECT form under .alt and the third form under .alt2.
     */
    Uri localIconView = ALT_AUTHORITY;
    Uri mvIconView = ALT_AUTHORITY_2;

    /** The authority of the tables' own URIs (the main database's, which its providers match). */
    String showIncomeTag = AUTHORITY;
}
