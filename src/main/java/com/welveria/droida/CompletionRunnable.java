/*
 * Runs one completion load off the UI thread. Results count as completed, and the callback is
 * posted, only if the prefix hash still equals the pending one; pendingHash is cleared only then,
 * so a newer request keeps its mark.
 */
package com.welveria.droida;

class CompletionRunnable implements Runnable
	{
		private final CCompilerMain main;
        private final Runnable finished;
        CompletionRunnable(CCompilerMain main , Runnable finished){this.main = main;this.finished = finished;}
		@Override public void run()
		{
            if(CompletionList.loadCompletions(main) && CompletionList.prefixHash == CompletionList.pendingHash)
            {
                CompletionList.completedHash = CompletionList.prefixHash;
                main.handler.post(finished);
            }
            if(CompletionList.prefixHash == CompletionList.pendingHash)
                CompletionList.pendingHash = -1;
		}
	}
