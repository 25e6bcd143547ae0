/*
 * Checks LastFmUtils against exact expected results for fixed artist and album queries. Each test
 * compares the whole returned value, so any change in the source text or artwork location makes it
 * fail. All three tests are marked @LargeTest, which lets Android test runners select or skip them
 * by size.
 */
package com.landeria.instamusic.util.test;

import android.test.suitebuilder.annotation.LargeTest;

import com.landeria.instamusic.util.LastFmUtils;

import java.net.MalformedURLException;
import java.net.URL;

import junit.framework.TestCase;

/**
 * The type Last fm test.
 */
public class LastFmTest extends TestCase {

    /**
     * Test get artist bio.
     */
    @LargeTest
    public void testGetArtistBio() {
        // The result is compared character for character, including the "\n \n" paragraph breaks
        // and the closing licence sentence.
        String bio = LastFmUtils.getArtistBiography("Jason Mraz");
        // The expected text spans several concatenated literals. Its curly apostrophes and quotes
        // must match the returned characters exactly, not their ASCII forms.
        assertEquals("Jason Mraz (born June 23, 1977 in "
                + "Mechanicsville, Virginia) is a Grammy-winning American "
                + "singer-songwriter. Mraz’s stylistic influences include reggae, "
                + "pop, rock, folk, jazz, and hip hop.\n \n Mraz released "
                + "his debut album, Waiting for My Rocket to Come in 2002 but "
                + "it was not until the release of his second album, Mr. A-Z "
                + "that Mraz achieved commercial success. The album peaked at "
                + "number five on the Billboard Hot 200 and sold over one "
                + "hundred thousand copies in the US. In 2008, Mraz "
                + "released his third studio album, We Sing. We Dance. We Steal "
                + "Things. The album debuted at number three on the Billboard "
                + "200 was a commercial success worldwide, peaking in the top "
                + "ten of many international charts.\n \n Mraz’s international "
                + "breakthrough came with the release of lead single from We "
                + "Sing. We Dance. We Steal Things. titled “I’m Yours”. The "
                + "single peaked at number six on the Billboard Hot 100, giving "
                + "Mraz his first top ten single. The song was a huge "
                + "commercial success in the US with it receiving a "
                + "triple-Platinum certification from the RIAA for sales of "
                + "over three million. The song was successful internationally "
                + "and topped the charts in New Zealand and Norway and "
                + "peaking in the top ten of multiple international charts.\n "
                + "\n Mraz also owns an avocado farm in Northern San Diego "
                + "County near Fallbrook.\n    \nUser-contributed text is "
                + "available under the Creative Commons By-SA License and may "
                + "also be available under the GNU FDL.",
                bio);
    }

    /**
     * Test get album artwork url.
     *
     * @throws MalformedURLException the malformed url exception
     */
    @LargeTest
    public void testGetAlbumArtworkUrl() throws MalformedURLException {
        // Album artwork is looked up by artist and album title together, not by album title alone.
        URL album = LastFmUtils.getAlbumArtworkUrl("Justin Bieber", "Believe");
        // Comparing against a URL object rather than a string means the expected literal must
        // itself parse, which is why the test declares MalformedURLException.
        assertEquals(album, new URL("http://userserve-ak.last.fm/serve/_/79093811/Believe.png"));
    }

    /**
     * Test get artist artwork url.
     *
     * @throws MalformedURLException the malformed url exception
     */
    @LargeTest
    public void testGetArtistArtworkUrl() throws MalformedURLException {
        // Artist artwork is looked up by artist name alone.
        URL artist = LastFmUtils.getArtistArtworkUrl("Justin Bieber");
        // The expected path carries a numeric segment and a file name, so a different image for
        // the same artist fails the test.
        assertEquals(artist, new URL("http://userserve-ak.last.fm/serve/_/80724887/Justin+Bieber+PNG.png"));
    }

}
