/*
 * Packs lines into pages that hold at most capacity lines each. It drops blank lines at the start
 * and end of every page, and it moves large headings that would end a page onto the next page.
 * Example with capacity 3 and lines H, a, H2, b: H2 would take the last slot, so H and a form one
 * page and H2 and b form the next.
 */
package dev.obrorio.totems.progression;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class GuidePagination {
    public static <T> List<List<T>> pack(List<T> lines, int capacity, Predicate<T> blank,
            Predicate<T> largeHeading) {
        // Below 2 a heading could never share a page with a following line.
        if (capacity < 2) throw new IllegalArgumentException("Page too small");
        List<List<T>> pages = new ArrayList<>();
        List<T> page = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            T line = lines.get(i);
            if (blank.test(line) && page.isEmpty()) continue;
            if (page.size() >= capacity || largeHeading.test(line) && page.size() == capacity - 1) {
                trim(page, blank);
                // Headings left at the end once blanks are trimmed move on to the next page.
                List<T> carried = new ArrayList<>();
                // The size check keeps at least one line on the page, so a page holding only
                // headings is still emitted instead of being carried forever.
                while (page.size() > 1 && largeHeading.test(page.get(page.size() - 1))) {
                    carried.add(0, page.remove(page.size() - 1));
                    trim(page, blank);
                }
                if (!page.isEmpty()) pages.add(List.copyOf(page));
                page.clear();
                page.addAll(carried);
                if (blank.test(line) && page.isEmpty()) continue;
            }
            page.add(line);
        }
        trim(page, blank);
        if (!page.isEmpty()) pages.add(List.copyOf(page));
        return pages;
    }

    private static <T> void trim(List<T> lines, Predicate<T> blank) {
        while (!lines.isEmpty() && blank.test(lines.get(lines.size() - 1))) {
            lines.remove(lines.size() - 1);
        }
    }

    private GuidePagination() {}
}
