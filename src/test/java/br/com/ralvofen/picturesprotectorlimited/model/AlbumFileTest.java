/*
 * Checks three parts of the album file model: listing a folder through an encryption filter,
 * resolving name clashes when files are encrypted, decrypted or hidden, and sorting. Each test
 * creates its files with file() inside a temporary folder that the rule empties between tests, so
 * tests cannot see each other's files. names() runs the listing and reduces the result to a sorted
 * list of names. That lets the expected lists be written in a fixed order whatever order the file
 * system returns.
 */
package br.com.ralvofen.picturesprotectorlimited.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile.ProcessStatus;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.Action;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.EncryptationType;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.NamesakeAction;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.SortOrder;
import br.com.ralvofen.picturesprotectorlimited.util.Domain.SortType;

import java.io.File;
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

import unnamed.FileExtensions;

@RunWith(RobolectricTestRunner.class)
public class AlbumFileTest {

    /**
     * Gives every test a fresh, empty root directory, and every file made through file() lives
     * under it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes size zero bytes under the temporary root; a name with a slash, such as sub/d.mp4,
     * puts the file in a subfolder that only the recursive listing reaches.
     */
    private File file(String name, int size) throws IOException {
        return FileExtensions.writeFile(folder.getRoot().getPath(), name, new byte[size]);
    }

    /**
     * Collections.sort on strings is case-sensitive and character-based, so ".b.mp4.ptc" comes
     * before "a.jpg.ptc" because '.' sorts before 'a', and "a.JPG" comes before "a.jpg.ptc".
     */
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

    /** The album's filters and the services' folder scans: hidden folders and other files are left out. */
    @Test
    public void listingFollowsTheFilterAndLeavesOutHiddenFoldersAndOtherFiles() throws IOException {
        file(".b.mp4.ptc", 1);
        file("a.JPG", 1);
        file("a.jpg.ptc", 1);
        file(".c.png", 1);
        // Not a picture or video, so no filter returns it, not even ALL.
        file("notes.txt", 1);
        file("sub/d.mp4", 1);
        // Inside a hidden folder, so even the recursive listings are expected to skip it.
        file(".thumbs/e.jpg", 1);

        // The upper-case extension still counts as a picture; the file in sub/ appears only once
        // recursion is on.
        assertEquals(Arrays.asList("a.JPG"), names(EncryptationType.NORMAL, false));
        assertEquals(Arrays.asList("a.JPG", "d.mp4"), names(EncryptationType.NORMAL, true));
        // The hidden encrypted file counts as encrypted too, so it shows up under both ENCRYPTED
        // and INVISIBLE_ENCRYPTED.
        assertEquals(Arrays.asList(".b.mp4.ptc", "a.jpg.ptc"), names(EncryptationType.ENCRYPTED, true));
        assertEquals(Arrays.asList(".c.png"), names(EncryptationType.INVISIBLE_DECRYPTED, true));
        assertEquals(Arrays.asList(".b.mp4.ptc"), names(EncryptationType.INVISIBLE_ENCRYPTED, true));
        // Five of the seven files pass: a.JPG, a.jpg.ptc, .b.mp4.ptc, .c.png and sub/d.mp4;
        // notes.txt and .thumbs/e.jpg are the two left out.
        assertEquals(5, names(EncryptationType.ALL, true).size());
        // A null folder has no assertion, so the test passes as long as the call throws nothing.
        AlbumFile.listFiles((File) null, new ArrayList<AlbumFile>(), true, EncryptationType.ALL);
    }

    /** The namesake rules beyond those the batches show: the next free number, restores, visibility. */
    @Test
    public void namesakeActionsIgnoreOverwriteOrRename() throws IOException {
        AlbumFile source = new AlbumFile(file("n.jpg", 1));
        File taken = file("n.jpg.ptc", 1);
        // With both n.jpg.ptc and n (1).jpg.ptc taken, encrypting n.jpg must skip to the next free
        // number, 2.
        file("n (1).jpg.ptc", 1);
        assertEquals("n (2).jpg.ptc", source.getNamesakeRenamed(Action.ENCRYPT, NamesakeAction.RENAME).getName());
        // Decrypting n.jpg.ptc clashes with the existing n.jpg, so the first numbered name, n
        // (1).jpg, is chosen.
        assertEquals("n (1).jpg", new AlbumFile(taken).getNamesakeRenamed(Action.DECRYPT, NamesakeAction.RENAME).getName());

        // A hidden namesake makes hiding n.jpg clash with .n.jpg.
        file(".n.jpg", 1);
        // Passing false hides the file; with IGNORE the clash makes it give up and return false.
        assertFalse(source.markAsVisible(false, NamesakeAction.IGNORE));
        assertTrue(source.markAsVisible(false, NamesakeAction.RENAME));
        // The model now points at the renamed hidden file, so later calls act on ".n (1).jpg".
        assertEquals(".n (1).jpg", source.getName());
        assertTrue(source.getFile().exists() && source.isInvisible());
        // The file is already invisible, so hiding it again does nothing, returns false and
        // records IGNORED.
        assertFalse(source.markAsVisible(false, NamesakeAction.RENAME));
        assertEquals(ProcessStatus.IGNORED, source.getProcessStatus());
        // Making it visible removes the leading dot: ".n (1).jpg" becomes "n (1).jpg".
        assertTrue(source.markAsVisible(true, NamesakeAction.OVERWRITE));
        assertEquals("n (1).jpg", source.getName());
    }

    /** The sorts the album's job test (17) does not pick: by visible name, any case, and by type. */
    @Test
    public void sortsByNameAndType() throws IOException {
        AlbumFile a = new AlbumFile(file("a.mp4", 3));
        AlbumFile b = new AlbumFile(file("B.jpg", 1));
        AlbumFile c = new AlbumFile(file(".c.png", 2));
        List<AlbumFile> files = new ArrayList<AlbumFile>(Arrays.asList(a, b, c));

        // By name, the leading dot of ".c.png" and the case of "B.jpg" are ignored, giving a, B,
        // c.
        AlbumFile.sort(files, SortType.NAME, SortOrder.ASC);
        assertEquals(Arrays.asList(a, b, c), files);
        // By type, the two pictures come ahead of the video, an order that sorting the extensions
        // alphabetically would not give, since mp4 sorts before png.
        AlbumFile.sort(files, SortType.TYPE, SortOrder.ASC);
        assertEquals(Arrays.asList(b, c, a), files);
    }
}
