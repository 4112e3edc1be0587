package interfaces;

import java.io.File;

/**
 * A signature of the grid was removed.
 */
public interface IUpdateItemSign {
    void OnChangedItemSign(int position, File signature);
}
