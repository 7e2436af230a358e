/*
 * Iterates a window of a backing list read-only by wrapping the backing list's own list iterator,
 * which the constructor positions through the parent's index translation. The bounds checks use
 * indices relative to the window, so next and previous stop at the window's edges, not at the ends
 * of the backing list. All three mutating operations throw UnsupportedOperationException.
 */
package app.intmap.view;

import java.util.ListIterator;
import java.util.NoSuchElementException;

final class SubListIterator implements ListIterator {
   private final ListIterator iterator;
   final SubList parent;
   final int offset;

   SubListIterator(SubList parent, int offset) {
      this.parent = parent;
      this.offset = offset;
      this.iterator = this.parent.list.listIterator(this.parent.toListIndex(this.offset));
   }

   @Override
   public final void add(Object object) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean hasNext() {
      return this.nextIndex() < this.parent.size;
   }

   @Override
   public final boolean hasPrevious() {
      return this.previousIndex() >= 0;
   }

   @Override
   public final Object next() {
      if(!this.hasNext()) {
         throw new NoSuchElementException();
      } else {
         return this.iterator.next();
      }
   }

   @Override
   public final int nextIndex() {
      // Shifts the wrapped index back by the window's start; for example, with fromIndex 3 and a
      // wrapped next index of 5, this returns 2.
      return this.iterator.nextIndex() - this.parent.fromIndex;
   }

   @Override
   public final Object previous() {
      if(!this.hasPrevious()) {
         throw new NoSuchElementException();
      } else {
         return this.iterator.previous();
      }
   }

   @Override
   public final int previousIndex() {
      return this.iterator.previousIndex() - this.parent.fromIndex;
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void set(Object object) {
      throw new UnsupportedOperationException();
   }
}
