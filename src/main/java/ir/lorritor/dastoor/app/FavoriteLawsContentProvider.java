/*
 * Supplies the favorites to the list adapter: the favorite list is read from Service once, when
 * the provider is constructed, and each group index is a position in that list. For one group, the
 * law contents are fetched from Service by the favorite's law id and its law content's block
 * number. Title and subtitle are both null.
 */
package ir.lorritor.dastoor.app;

import ir.lorritor.dastoor.content.LawContentProvider;
import ir.lorritor.dastoor.lawservice.Favorite;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.LawContent;

import java.util.Iterator;
import java.util.List;

class FavoriteLawsContentProvider extends LawContentProvider {
    private List<Favorite> favoriteList;

    public FavoriteLawsContentProvider() {
        favoriteList = Service.getInstance().getFavorites();
    }


    @Override
    public int getCount() {
        return favoriteList.size();
    }

    @Override
    public Iterator<LawContent> getLawContents(int group) {
        Favorite favorite = favoriteList.get(group);
        return Service.getInstance().getLawContents(favorite.getLaw().getId(), favorite.getLawContent().getBlockNo());
    }

    public Favorite getItem(int group) {
        return favoriteList.get(group);
    }

    @Override
    public CharSequence getSubTitle() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

}
