/*
 * Joins several OrderCategoriesAdapter pieces, held in the inherited pieces list, into one list
 * whose global positions run through each piece in order. Each method walks the pieces and
 * subtracts a piece's count from the position until the position falls inside one. Section indexes
 * are chained the same way, with section numbers offset by the sections of earlier pieces. move
 * uses this walk to reorder an item inside the piece that holds it.
 */
package ch.rentatro.alertebudget.adapters;

import android.widget.SectionIndexer;

import java.util.ArrayList;

public class DraggableAdapter extends MergeAdapter<OrderCategoriesAdapter> implements SectionIndexer {

    /**
     * Example: with pieces of 3 and 5 rows, position 4 falls in the second piece at its index 1; a
     * position past all pieces gives null.
     */
    public OrderCategoriesAdapter getAdapter(int position) {
        OrderCategoriesAdapter adapter = null;
        for (OrderCategoriesAdapter piece : pieces) {
            int size = piece.getCount();
            if (position < size) {
                adapter = piece;
                break;
            }
            position -= size;
        }
        return adapter;
    }

    @Override
    public int getPositionForSection(int section) {
        int position = 0;

        for (OrderCategoriesAdapter piece : pieces) {
            if (piece instanceof SectionIndexer) {
                int numSections = 0;
                Object[] sections = ((SectionIndexer) piece).getSections();

                if (sections != null)
                    numSections = sections.length;

                // Earlier pieces' sections are skipped by subtracting their count, and the piece's
                // own position is offset by the rows that come before it.
                if (section < numSections)
                    return (position + ((SectionIndexer) piece).getPositionForSection(section));

                if (sections != null)
                    section -= sections.length;
            }

            position += piece.getCount();
        }

        // A section beyond all pieces maps to position 0.
        return (0);
    }

    @Override
    public int getSectionForPosition(int position) {
        int result = 0;
        int section = 0;

        for (OrderCategoriesAdapter piece : pieces) {
            int size = piece.getCount();

            // If the piece holding the position is not a SectionIndexer, result stays 0.
            if (position < size) {
                if (piece instanceof SectionIndexer)
                    result = section + ((SectionIndexer) piece).getSectionForPosition(position);

                break;
            }

            if (piece instanceof SectionIndexer) {
                Object[] sections = ((SectionIndexer) piece).getSections();

                if (sections != null)
                    section += sections.length;
            }

            position -= size;
        }

        return (result);
    }

    @Override
    public Object[] getSections() {
        ArrayList<Object> sections = new ArrayList<>();

        for (OrderCategoriesAdapter piece : pieces) {
            if (piece instanceof SectionIndexer) {
                Object[] curSections = ((SectionIndexer) piece).getSections();

                if (curSections != null)
                    for (Object section : curSections)
                        sections.add(section);
            }
        }

        // Returns null rather than an empty array when no piece has sections.
        if (sections.size() == 0)
            return (null);

        return (sections.toArray(new Object[0]));
    }

    /**
     * The item is only moved inside the piece that holds from, and a target past that piece's end
     * places it at the end. Example: with pieces of 3 and 5, move(1, 6) moves item 1 of the first
     * piece to index 3, its end.
     */
    public void move (int from, int to) {
        Object item = getItem(from);
        for (OrderCategoriesAdapter piece : pieces) {
            int size = piece.getCount();

            if (from < size && to >= size) {
                piece.move(item, piece.getCount());
                break;
            }

            if (to < size && from < size) {
                piece.move(item, to);
                break;
            }

            // Both positions are made local to the next piece.
            to -= size;
            from -= size;
        }
    }
}
