// Example of the GCC plugin's examples.zip asset: the first C++ program.
#include <iostream>

int main()
{
	std::cout << "Hello, world!" << std::endl;
	return 0;
}
