/* Example of the GCC plugin's examples.zip asset: the first C program. */
#include <stdio.h>

int main(void)
{
	printf("Hello, world!\n");
	return 0;
}
