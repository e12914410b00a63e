trigger AccountTrigger on Account (before insert, after update) {
    for (Account a : Trigger.new) { System.debug(new Greeter(a.Name).greet()); }
}
