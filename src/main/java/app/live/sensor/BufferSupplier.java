/*
 * Returns a new object on each get call, chosen by kind: 0 gives a fresh 720-element int array, 1
 * an empty Flowable, 2 an empty Maybe, and any other value an empty Observable.
 */
package app.live.sensor;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;

import java.util.function.Supplier;

public final class BufferSupplier implements Supplier {
   public BufferSupplier(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object get() {
      Object result;
      switch(this.kind) {
      case 0:
         result = new int[720];
         break;
      case 1:
         result = Flowable.empty();
         break;
      case 2:
         result = Maybe.empty();
         break;
      default:
         result = Observable.empty();
         break;
      }

      return result;
   }

   public final int kind;
}
