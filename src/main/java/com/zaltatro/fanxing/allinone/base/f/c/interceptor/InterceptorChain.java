/*
 * Runs a request and its response through a doubly linked list of named interceptors that has
 * fixed Head and Tail sentinels. A request moves from head toward tail as each interceptor calls
 * its continuation; at the tail it is handed to ChainListener.process. A response moves from tail
 * back to head, where ErrorHandler.deliver receives it. A throwing interceptor stops the pass and
 * is reported to the listener or the error handler.
 */
package com.zaltatro.fanxing.allinone.base.f.c.interceptor;

import com.zaltatro.fanxing.allinone.base.a.a.Logger;
import com.zaltatro.fanxing.allinone.base.request.NetRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InterceptorChain implements InterceptorChainApi {
	/**
	 * Name-to-node index used only to keep names unique; the Head and Tail sentinels are not in
	 * it.
	 */
	private final Map<String, InterceptorNode> interceptors = new ConcurrentHashMap<>();
	private ChainNode head;
	private ChainNode tail;
	private ChainListener listener;
	private ErrorHandler errorHandler;

	public InterceptorChain(ChainListener listener, ErrorHandler errorHandlerAdapter) {
		this.listener = listener;
		this.errorHandler = errorHandlerAdapter;
		head = new ChainNode(null, null, "Head", new HeadInterceptor());
		tail = new ChainNode(head, null, "Tail", new TailInterceptor());
		head.next = tail;
	}

	/**
	 * Appends just before the tail, so requests visit interceptors in insertion order and
	 * responses visit them in reverse: adding A then B gives A, B on the way out and B, A on the
	 * way back.
	 */
	public synchronized void addInterceptor(String interceptorName, Interceptor interceptor) {
		checkNameUnique(interceptorName);
		final ChainNode prev = tail.prev;
		insertAfter(prev, interceptorName, interceptor);
	}

	public void processRequest(NetRequest request) {
		callNextRequest(head, request);
	}

	@Override
	public void processResponse(NetRequest request) {
		callNextResponse(tail, request);
	}

	private void checkNameUnique(String name) {
		if (interceptors.containsKey(name)) {
			throw new IllegalArgumentException("Other interceptor is using the same name '" + name + "'");
		}
	}

	private void insertAfter(ChainNode base, String interceptorName, Interceptor interceptor) {
		final ChainNode node = new ChainNode(base, base.next, interceptorName, interceptor);
		// The old successor is relinked before base, so that both directions include the new node.
		base.next.prev = node;
		base.next = node;
		interceptors.put(interceptorName, node);
	}

	/**
	 * An exception from an interceptor is logged. With logging enabled it is rethrown; otherwise
	 * it goes to listener.processError and the request goes no further.
	 */
	private void callNextRequest(ChainNode node, NetRequest request) {
		try {
			node.getInterceptor().onRequest(node.getRequestChain(), request);
		} catch (Throwable t) {
			Logger.error("InterceptorChain", "InterceptorChain callNextRequest error: " + t);
			if (Logger.isEnabled()) {
				throw t;
			}
			if (listener != null) {
				listener.processError(request, t);
			}
		}
	}

	private void callNextResponse(ChainNode node, NetRequest request) {
		try {
			node.getInterceptor().onResponse(node.getResponseChain(), request);
		} catch (Throwable t) {
			Logger.error("InterceptorChain", "InterceptorChain callNextResponse error: " + t);
			if (Logger.isEnabled()) {
				throw t;
			}
			// If deliverError throws, it is called once more, and a second throw propagates.
			if (errorHandler != null) {
				try {
					errorHandler.deliverError(request, t);
				} catch (Throwable ignored) {
					errorHandler.deliverError(request, t);
				}
			}
		}
	}

	/**
	 * Each node owns two continuations: the request one forwards to next and the response one to
	 * prev. Calling either in the other direction throws UnsupportedOperationException.
	 */
	private final class ChainNode implements InterceptorNode {

		private ChainNode prev;

		private ChainNode next;

		private final String name;

		private Interceptor interceptor;

		private Interceptor.Continuation requestChain;

		private Interceptor.Continuation responseChain;


		public ChainNode(ChainNode prev, ChainNode next, String name, Interceptor interceptor) {
			if (interceptor == null) {
				throw new IllegalArgumentException("interceptor cannot be null");
			}

			if (name == null) {
				throw new IllegalArgumentException("name cannot be null");
			}

			this.prev = prev;
			this.next = next;
			this.name = name;
			this.interceptor = interceptor;
			requestChain = new Interceptor.Continuation() {
				@Override
				public void proceedRequest(NetRequest request) {
					// next is read at call time, so nodes inserted after this node was built are
					// still reached.
					final ChainNode nextNode = ChainNode.this.next;
					callNextRequest(nextNode, request);
				}

				@Override
				public void proceedResponse(NetRequest request) {
					throw new UnsupportedOperationException();
				}
			};

			responseChain = new Interceptor.Continuation() {
				@Override
				public void proceedRequest(NetRequest request) {
					throw new UnsupportedOperationException();
				}

				@Override
				public void proceedResponse(NetRequest request) {
					final ChainNode prevNode = ChainNode.this.prev;
					callNextResponse(prevNode, request);
				}
			};
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Interceptor getInterceptor() {
			return interceptor;
		}

		public Interceptor.Continuation getRequestChain() {
			return requestChain;
		}

		public Interceptor.Continuation getResponseChain() {
			return responseChain;
		}
	}

	/**
	 * Ends the request path by handing the request to listener.process instead of forwarding it.
	 */
	private class TailInterceptor extends AbstractInterceptor {

		@Override
		public void onRequest(Continuation chain, NetRequest request) {
			// 当request传递到末尾时，触发请求
			Logger.error("InterceptorChain", "TailInterceptor request");
			if (listener != null) {
				listener.process(request);
			}
		}
	}

	/**
	 * Ends the response path by handing the request to errorHandler.deliver.
	 */
	private class HeadInterceptor extends AbstractInterceptor {

		@Override
		public void onResponse(Continuation chain, NetRequest request) {
			// 当response传递到首部时，回调
			Logger.error("InterceptorChain", "HeadInterceptor response");
			if (errorHandler != null) {
				errorHandler.deliver(request);
			}
		}
	}
}
