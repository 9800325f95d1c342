// Stand-in for the Paper storage library's Book: each key is one Kryo file in the book's folder.
package io.paperdb;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.objenesis.strategy.StdInstantiatorStrategy;

public class Book {

    private final File dir;

    Book(File dir) {
        this.dir = dir;
    }

    private static Kryo kryo() {
        Kryo kryo = new Kryo();
        kryo.setRegistrationRequired(false);
        kryo.setReferences(true);
        kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
        return kryo;
    }

    private File file(String key) {
        return new File(dir, key + ".pt");
    }

    /**
     * The value stored under key, or null when there is none.
     */
    public <T> T read(String key) {
        return read(key, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T read(String key, T defaultValue) {
        File file = file(key);
        synchronized (Book.class) {
            if (!file.exists()) {
                return defaultValue;
            }
            try (Input input = new Input(new FileInputStream(file))) {
                return (T) kryo().readClassAndObject(input);
            } catch (IOException e) {
                // A failed read or write surfaces as a plain RuntimeException in this stub, unlike
                // Paper, which throws its own PaperDbException.
                throw new RuntimeException("Paper: can't read " + file, e);
            }
        }
    }

    public <T> Book write(String key, T value) {
        File file = file(key);
        synchronized (Book.class) {
            dir.mkdirs();
            try (Output output = new Output(new FileOutputStream(file))) {
                kryo().writeClassAndObject(output, value);
            } catch (IOException e) {
                throw new RuntimeException("Paper: can't write " + file, e);
            }
        }
        return this;
    }
}
