/*
 * Checks the image gallery that Navigator.openItem launches for a newsImages item, parsed with
 * Gson from JSON that carries only an id and a content type. The pager holds one page per image
 * and then a recommendation page, and page picks the fragment that the pager currently marks
 * visible. The second test logs in first, and the favourite is then looked up under u1 in the
 * stored favorites.
 */
package com.elsaria.minerva.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.data.entity.Item;
import com.elsaria.minerva.ui.Navigator;
import com.elsaria.minerva.ui.fragment.picset.ImageItemFragment;
import com.elsaria.minerva.ui.fragment.picset.RecommendFragment;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A gallery opened from the feed (Navigator.openItem), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GalleryNewsActivityTest {

    /**
     * The gallery loads its images after setup, so open waits until all three are present before
     * returning.
     */
    private GalleryNewsActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openItem(host, new Gson().fromJson("{\"id\":\"n105\",\"contentType\":\"newsImages\"}", Item.class));
        final GalleryNewsActivity gallery = Robolectric.buildActivity(GalleryNewsActivity.class,
                Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        TestUtil.idleUntil("images", () -> gallery.images.size() == 3);
        return gallery;
    }

    /**
     * The fragment manager holds several pager pages at once, and the user-visible hint singles
     * out the current one; an AssertionError is thrown when no fragment of that type is shown.
     */
    private static Fragment page(GalleryNewsActivity gallery, Class<?> type) {
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getUserVisibleHint()) return fragment;
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    @Test
    public void showsImagesAndCaptionsAndRecommendsGalleriesAtTheEnd() {
        final GalleryNewsActivity gallery = open();
        // The index label is one-based: the first of three images reads 1/3.
        assertEquals("1/3", gallery.tvPicIndex.getText().toString());
        assertEquals("油菜花田里，游客在拍照留念。", gallery.tvPicDesc.getText().toString());

        gallery.mViewPager.setCurrentItem(1);
        TestUtil.idleUntil("second image", () -> "2/3".equals(gallery.tvPicIndex.getText().toString()));
        assertEquals("郁金香花展吸引了不少亲子家庭。", gallery.tvPicDesc.getText().toString());
        // A tap on the shown image page hides the screen chrome, which is recorded in
        // chromeHidden.
        page(gallery, ImageItemFragment.class).getView().performClick();
        assertTrue(gallery.chromeHidden);

        // Positions 0 to 2 are the three images, so position 3 is the recommendation page, and the
        // action bar title switches to pic_recommend.
        gallery.mViewPager.setCurrentItem(3);
        final RecyclerView recommended = (RecyclerView) page(gallery, RecommendFragment.class).getView().findViewById(R.id.recyclerview);
        TestUtil.idleUntil("recommended", () -> recommended.getAdapter().getItemCount() > 0);
        assertEquals(gallery.getString(R.string.pic_recommend), gallery.getSupportActionBar().getTitle());
    }

    @Test
    public void favouriteAndCommentReachTheServer() {
        TestUtil.login();
        final GalleryNewsActivity gallery = open();
        gallery.btnInputLayoutFavorite.performClick();
        gallery.btnEtComment.performClick();
        EditText input = (EditText) gallery.commentDialog.findViewById(R.id.et_comment);
        input.setText("花海真美");
        // The IME send action submits the comment without a button tap.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Both effects are awaited together: the favourite flag is set, and the comment dialog
        // closes once the send completes.
        TestUtil.idleUntil("favourite and comment", () -> gallery.favorited && !gallery.commentDialog.isShowing());

        assertEquals("n105", TestUtil.store().snapshot().getAsJsonObject("favorites").getAsJsonArray("u1").get(0)
                .getAsJsonObject().get("id").getAsString());
        JsonArray comments = TestUtil.store().snapshot().getAsJsonArray("comments");
        // New comments are read from the end of the stored comments array.
        assertEquals("花海真美", comments.get(comments.size() - 1).getAsJsonObject().get("content").getAsString());
    }
}
