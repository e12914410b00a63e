System.debug(new Greeter('anonymous').greet());
