package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.activity.HideFilesGalleryActivity;

/**
 * Adaptador de Lista de Diretorios e Arquivos
 *
 */
public final class HideFilesGalleryAdapter
        extends BaseAdapter {
    // Atributos Privados
    private LayoutInflater inflater;
    /**
     * Depth of the first row when the adapter was built; getView indents every row relative to it,
     * so later rows should not be shallower.
     */
    private int baseLevel = 0;
    // Listener para Selecionar
    private View.OnClickListener selectListener = new View.OnClickListener() {

        // Toggles the checked flag of the row whose position was stored in the clicked view's tag,
        // then redraws the list.
        @Override
        public void onClick(View view) {
            // The tag is re-set in every getView call, so it matches the row this recycled view
            // currently shows.
            int position = Integer.parseInt(view.getTag(R.id.grid_position_key)
                    .toString());
            StorageItem item = HideFilesGalleryActivity.getFolders(activity)
                    .get(position);

            // Alterando status do arquivo
            item.checked = !item.checked;

            HideFilesGalleryAdapter.this.notifyDataSetChanged();

        }
    };
    /**
     * Owning activity, passed to the static HideFilesGalleryActivity helpers that hold the folder
     * list.
     */
    final HideFilesGalleryActivity activity;

    /**
     * Reads baseLevel once, so rows added afterwards do not change the indentation base.
     */
    public HideFilesGalleryAdapter(HideFilesGalleryActivity activity, Context context) {
        this.activity = activity;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recuperando nível base da árvore
        if (!HideFilesGalleryActivity.getFolders(activity).isEmpty()) {
            // An empty list keeps baseLevel at 0.
            baseLevel = HideFilesGalleryActivity.getFolders(activity).get(0).depth;
        }
    }

    // Listener para Expandir
    // Se não estiver expandido, mostra subpastas
    // Se estiverem expandidos, oculta subpastas
    private View.OnClickListener expandListener = new View.OnClickListener() {

        // A row with its subfolders loaded collapses by dropping them; any other row loads them.
        // The list changes on the UI thread, where the rows are bound, one tap after another.
        @Override
        public void onClick(final View v) {
            // Loading is switched on here and switched off in the posted runnable below once the
            // list has changed.
            HideFilesGalleryActivity.toggleLoading();

            activity.handler.post(new Runnable() {

                @Override
                public void run() {
                    // The tapped position is stored as the pending index before the item is read
                    // back from the list.
                    HideFilesGalleryActivity.setPendingIndex(activity, Integer.parseInt(v.getTag(R.id.grid_position_key)
                            .toString()));
                    StorageItem item = HideFilesGalleryActivity.getFolders(activity).get(HideFilesGalleryActivity.getPendingIndex(activity));

                    if (item.subfoldersLoaded) {
                        HideFilesGalleryActivity.removeFolderChildren(activity, item);
                    } else {
                        HideFilesGalleryActivity.loadSubfolders(item, HideFilesGalleryActivity.getFolders(activity));
                    }

                    // The adapter learns of the change in the same step, before any row is bound
                    // again.
                    HideFilesGalleryActivity.getAdapter(activity).notifyDataSetChanged();
                    HideFilesGalleryActivity.toggleLoading();
                }
            });

        }
    };

    // Retorna Tamanho da Lista
    @Override
    public int getCount() {
        // A null folder list counts as empty.
        return HideFilesGalleryActivity.getFolders(activity) == null ? 0 : HideFilesGalleryActivity.getFolders(activity).size();
    }

    // Retorna Item na Posição
    @Override
    public Object getItem(int position) {
        // Returns null when the list is empty instead of indexing into it.
        return getCount() == 0 ? null : HideFilesGalleryActivity.getFolders(activity).get(position);
    }

    // Retorna Id do Item na Posição
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across expand and collapse.
        return position;
    }

    // Retorna View na Posição
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HideFilesViewHolder holder;
        StorageItem item = HideFilesGalleryActivity.getFolders(activity).get(position);

        // Inflates and creates a holder only for a fresh view; a recycled view brings its holder
        // in the view_holder_key tag.
        if (convertView == null) {
            // Criando nova View Holder
            convertView = inflater.inflate(R.layout.folder_page_item, parent, false);
            holder = new HideFilesViewHolder(this, convertView);

            convertView.setTag(R.id.view_holder_key, holder);
        } else {
            // Recuperando a View Holder
            holder = (HideFilesViewHolder) convertView.getTag(R.id.view_holder_key);
        }
        // Associando o Número Posicão
        convertView.setTag(R.id.grid_position_key, Integer.valueOf(position));

        // Title, select and expand views share listeners, so each one carries the row position in
        // its own tag.
        holder.getTitleView().setTag(R.id.grid_position_key, Integer.valueOf(position));
        holder.getSelectView().setTag(R.id.grid_position_key, Integer.valueOf(position));
        holder.getExpandView().setTag(R.id.grid_position_key, Integer.valueOf(position));

        holder.getTitleView().setText(item.name);

        // Ajustando visualização para nó da arvore
        if (item.hasSubfolders) {
            // Only rows with subfolders open and close on a tap; other rows get a null listener so
            // a recycled view loses the previous row's handler.
            holder.getTitleView().setOnClickListener(expandListener);
            convertView.setOnClickListener(expandListener);

            // A row with its subfolders loaded is shown with the open folder icon, any other such
            // row with the closed one.
            if (item.subfoldersLoaded) {
                holder.getIconView().setImageResource(R.drawable.open_folder_icon);
            } else {
                holder.getIconView().setImageResource(R.drawable.close_folder_icon);
            }

        } else {
            holder.getTitleView().setOnClickListener(null);
            convertView.setOnClickListener(null);

            holder.getIconView().setImageResource(R.drawable.folder_icon);
        }

        // Gerenciando a identação
        int level = item.depth - baseLevel;

        // Rows at the base depth show no indent view and no expand button.
        if (level > 0) {
            // Cria a identação
            android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, 0);
            // Margin grows 20 px per level after the first: level 1 gives 0, level 3 gives 40.
            params.leftMargin = 20 * (level - 1);
            holder.getIndentView().setLayoutParams(params);
            holder.getIndentView().setVisibility(View.VISIBLE);

            // Mostra o botão de expandir
            holder.getExpandView().setVisibility(View.VISIBLE);

            // A recycled view loses the expand listener of the row it showed before.
            holder.getExpandView().setOnClickListener(item.hasSubfolders ? expandListener : null);
        } else {
            holder.getIndentView().setVisibility(View.GONE);
            holder.getExpandView().setVisibility(View.GONE);
        }

        // Mostrando checkbox para ocultar arquivos
        if (item.file.canWrite()) {
            // Vai poder ocultar
            holder.getSelectView().setOnClickListener(selectListener);
            // The checkbox is shown only when the row's file is writable; INVISIBLE keeps its
            // space so the rows stay aligned.
            holder.getSelectView().setVisibility(View.VISIBLE);
        } else {
            // Não vai poder ocultar
            holder.getSelectView().setOnClickListener(null);
            holder.getSelectView().setVisibility(View.INVISIBLE);
        }

        // The selected state is re-applied on every bind because the view may have shown another
        // row before.
        holder.getSelectView().setSelected(item.checked);

        // Retornando o item
        return convertView;
    }
}
