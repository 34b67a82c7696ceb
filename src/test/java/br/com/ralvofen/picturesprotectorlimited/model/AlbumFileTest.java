package br.com.ralvofen.picturesprotectorlimited.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.ralvofen.picturesprotectorlimited.exception.CryptoException;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile.ProcessStatus;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.Action;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.EncryptationType;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.NamesakeAction;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.SortOrder;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.SortType;
import br.com.ralvofen.picturesprotectorlimited.util.FileType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AesCipher;
import unnamed.FileExtensions;
import unnamed.ProgressListener2;

@RunWith(RobolectricTestRunner.class)
public class AlbumFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(String name, int size) throws IOException {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    private List<String> names(EncryptationType filter, boolean recursive) {
        List<AlbumFile> files = new ArrayList<AlbumFile>();
        AlbumFile.listFiles(folder.getRoot(), files, recursive, filter);
        List<String> names = new ArrayList<String>();
        for (AlbumFile f : files) {
            names.add(f.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void namesTellEncryptedInvisibleAndNormalFilesAndTheFiltersFollowThem() throws IOException {
        AlbumFile hidden = new AlbumFile(file(".b.mp4.ptc", 1));
        assertTrue(hidden.isEncrypted() && hidden.isInvisible());
        assertEquals("b.mp4.ptc", hidden.getVisibleName());
        assertEquals(FileType.MP4, hidden.getType());
        AlbumFile plain = new AlbumFile(file("a.JPG", 1));
        assertTrue(plain.isDecrypted() && plain.isVisible());
        assertEquals(FileType.JPEG, plain.getType());
        file("a.jpg.ptc", 1);
        file(".c.png", 1);
        file("notes.txt", 1);
        file("sub/d.mp4", 1);
        file(".thumbs/e.jpg", 1);

        assertEquals(Arrays.asList("a.JPG"), names(EncryptationType.NORMAL, false));
        assertEquals(Arrays.asList("a.JPG", "d.mp4"), names(EncryptationType.NORMAL, true));
        assertEquals(Arrays.asList(".b.mp4.ptc", "a.jpg.ptc"), names(EncryptationType.ENCRYPTED, true));
        assertEquals(Arrays.asList(".c.png"), names(EncryptationType.INVISIBLE_DECRYPTED, true));
        assertEquals(Arrays.asList(".b.mp4.ptc"), names(EncryptationType.INVISIBLE_ENCRYPTED, true));
        assertEquals(5, names(EncryptationType.ALL, true).size());
        AlbumFile.listFiles((File) null, new ArrayList<AlbumFile>(), true, EncryptationType.ALL);
    }

    @Test
    public void protectThenRestoreGivesTheBytesBackOnlyUnderTheSamePassword() throws IOException {
        byte[] content = "a picture's bytes, longer than one block".getBytes("UTF-8");
        File original = FileExtensions.writeFile(folder.getRoot().getPath(), "p.jpg", content);
        AesCipher.init("secret");
        AlbumFile plain = new AlbumFile(original);
        plain.saveOrientation(6);

        AlbumFile encrypted = plain.crypt(Action.ENCRYPT, NamesakeAction.OVERWRITE, null);
        assertEquals("p.jpg.ptc", encrypted.getName());
        assertFalse(original.exists());
        assertFalse(Arrays.equals(content, FileExtensions.readBytes(encrypted.getFile())));
        assertEquals(ProcessStatus.SUCCESS, plain.getProcessStatus());
        assertEquals(6, encrypted.getOrientation());

        final long[] progress = new long[1];
        AlbumFile restored = encrypted.crypt(Action.DECRYPT, NamesakeAction.OVERWRITE, new ProgressListener2() {
            public void onStart2(long total) {
            }

            public boolean onProgress(long current, long total) {
                progress[0] = current;
                return true;
            }

            public void onComplete(boolean completed) {
            }
        });
        assertEquals(original, restored.getFile());
        assertArrayEquals(content, FileExtensions.readBytes(original));
        assertTrue(progress[0] > 0);

        encrypted = restored.crypt(Action.ENCRYPT, NamesakeAction.OVERWRITE, null);
        AesCipher.init("guess");
        try {
            encrypted.crypt(Action.DECRYPT, NamesakeAction.OVERWRITE, null);
            fail("restored under a wrong password");
        } catch (CryptoException expected) {
            assertTrue(encrypted.getFile().exists());
        }
    }

    @Test
    public void namesakeActionsIgnoreOverwriteOrRename() throws IOException {
        AlbumFile source = new AlbumFile(file("n.jpg", 1));
        File taken = file("n.jpg.ptc", 1);
        assertNull(source.getNamesakeRenamed(Action.ENCRYPT, NamesakeAction.IGNORE));
        assertEquals(ProcessStatus.IGNORED, source.getProcessStatus());
        assertEquals(taken, source.getNamesakeRenamed(Action.ENCRYPT, NamesakeAction.OVERWRITE));
        assertEquals("n (1).jpg.ptc", source.getNamesakeRenamed(Action.ENCRYPT, NamesakeAction.RENAME).getName());
        file("n (1).jpg.ptc", 1);
        assertEquals("n (2).jpg.ptc", source.getNamesakeRenamed(Action.ENCRYPT, NamesakeAction.RENAME).getName());
        assertEquals("n (1).jpg", new AlbumFile(taken).getNamesakeRenamed(Action.DECRYPT, NamesakeAction.RENAME).getName());

        file(".n.jpg", 1);
        assertFalse(source.markAsVisible(false, NamesakeAction.IGNORE));
        assertTrue(source.markAsVisible(false, NamesakeAction.RENAME));
        assertEquals(".n (1).jpg", source.getName());
        assertTrue(source.getFile().exists() && source.isInvisible());
        assertFalse(source.markAsVisible(false, NamesakeAction.RENAME));
        assertEquals(ProcessStatus.IGNORED, source.getProcessStatus());
        assertTrue(source.markAsVisible(true, NamesakeAction.OVERWRITE));
        assertEquals("n (1).jpg", source.getName());
    }

    @Test
    public void sortsByNameDateSizeAndTypeBothWays() throws IOException {
        AlbumFile a = new AlbumFile(file("a.mp4", 3));
        AlbumFile b = new AlbumFile(file("B.jpg", 1));
        AlbumFile c = new AlbumFile(file(".c.png", 2));
        a.getFile().setLastModified(2000000L);
        b.getFile().setLastModified(3000000L);
        c.getFile().setLastModified(1000000L);
        List<AlbumFile> files = new ArrayList<AlbumFile>(Arrays.asList(a, b, c));

        AlbumFile.sort(files, SortType.NAME, SortOrder.ASC);
        assertEquals(Arrays.asList(a, b, c), files);
        AlbumFile.sort(files, SortType.NAME, SortOrder.DESC);
        assertEquals(Arrays.asList(c, b, a), files);
        AlbumFile.sort(files, SortType.DATE, SortOrder.ASC);
        assertEquals(Arrays.asList(c, a, b), files);
        AlbumFile.sort(files, SortType.DATE, SortOrder.DESC);
        assertEquals(Arrays.asList(b, a, c), files);
        AlbumFile.sort(files, SortType.SIZE, SortOrder.ASC);
        assertEquals(Arrays.asList(b, c, a), files);
        AlbumFile.sort(files, SortType.SIZE, SortOrder.DESC);
        assertEquals(Arrays.asList(a, c, b), files);
        AlbumFile.sort(files, SortType.TYPE, SortOrder.ASC);
        assertEquals(Arrays.asList(b, c, a), files);
        AlbumFile.sort(files, SortType.TYPE, SortOrder.DESC);
        assertEquals(Arrays.asList(a, c, b), files);
    }
}
