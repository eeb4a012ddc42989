package unnamed;

import rx.Producer;

/**
 * Stands in for RxJava's Producer (R8-renamed) as AbstractRequestSubscriber uses it: request(long)
 * asks the source for that many more items.
 */
public interface RequestProducer extends Producer {
}
