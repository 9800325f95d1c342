// Stand-in for the Paper storage library, which no package registry serves: books of keys, each
// value kept with Kryo in its own file under the app's files dir.
package io.paperdb;

import android.content.Context;

import java.io.File;

public class Paper {

    private static final String DEFAULT_BOOK = "io.paperdb";

    private static File root;

    public static void init(Context context) {
        root = new File(context.getFilesDir(), DEFAULT_BOOK);
    }

    public static Book book() {
        return book(DEFAULT_BOOK);
    }

    public static Book book(String name) {
        return new Book(new File(root, name));
    }
}
