/*
 * Single no-argument callback fired when more items should be loaded.
 */
package norlator.my.menu.callback;

public interface OnLoadMoreListener {
    void onLoadMore();
}
