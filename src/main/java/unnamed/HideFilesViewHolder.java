package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralvofen.picturesprotectorlimited.R;

/**
 * Sistema de Cache para melhorar o desempenho
 *
 */
final class HideFilesViewHolder {
    final HideFilesGalleryAdapter adapter;
    /**
     * Child views are looked up once and cached; itemView is the inflated row they are found in.
     */
    private View indentView;
    private ImageView expandView;
    private ImageView iconView;
    private TextView titleView;
    private ImageView selectView;
    private View itemView;

    /**
     * Child views are found lazily on first access, not in the constructor.
     */
    public HideFilesViewHolder(HideFilesGalleryAdapter adapter, View itemView) {
        this.adapter = adapter;
        iconView = null;
        expandView = null;
        selectView = null;
        titleView = null;

        this.itemView = itemView;
    }

    /**
     * Recupera view para identar
     *
     * @return VIEW de Identação
     */
    public View getIndentView() {
        // The first call searches itemView; later calls return the cached view.
        if (indentView == null) {
            indentView = itemView.findViewById(R.id.indent);
        }

        return indentView;
    }

    /**
     * Recupera View de Expandir
     *
     * @return View de Expandir
     */
    public ImageView getExpandView() {
        // Cast to ImageView; the layout's expand view has to be one.
        if (expandView == null) {
            expandView = (ImageView) itemView.findViewById(R.id.expand);
        }

        return expandView;
    }

    /**
     * Recupera View de Icone
     *
     * @return VIEW de Icone
     */
    public ImageView getIconView() {
        if (iconView == null) {
            iconView = (ImageView) itemView.findViewById(R.id.icon);
        }

        return iconView;
    }

    /**
     * Recupera view de Titulo
     *
     * @return VIEW de Titulo
     */
    public TextView getTitleView() {
        if (titleView == null) {
            titleView = (TextView) itemView.findViewById(R.id.title);
        }

        return titleView;
    }

    /**
     * Recupera View de Selecionar Item
     *
     * @return View de Selecionar Item
     */
    public ImageView getSelectView() {
        if (selectView == null) {
            selectView = (ImageView) itemView.findViewById(R.id.select);
        }

        return selectView;
    }
}
