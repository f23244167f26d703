// Stand-in for Guava's ImmutableList (shrunk name e2.g_2): l(element) is a list of that one element.
package e2;

import java.util.AbstractList;
import java.util.List;

public class g_2<E> extends AbstractList<E> {
    private final List<E> elements;

    private g_2(List<E> elements) {
        this.elements = elements;
    }

    public static <E> g_2<E> l(E element) {
        return new g_2<>(List.of(element));
    }

    @Override
    public E get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }
}
